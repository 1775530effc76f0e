/*
 * Reads and writes the app's SQLite tables for users, settings, purchases, medicines, dose
 * schedules, vitals, health-card records and shared copies, and arms the reminder and end-of-day
 * alarms. Reads go through readRows with a mapper per table built on str, integer and blob, which
 * return defaults for absent or NULL columns, so one mapper serves SELECT * as well as narrower
 * caller SQL. Medicines become dose rows in Schedule: insertMedicineOnDetach picks the dates,
 * dosesForDay the times and amounts, and insertDay writes pending ('P') rows that the
 * setMedicineTaken family later changes. getConfigSetting fills the static ConfigSetting for other
 * classes.
 */
package com.valrivik.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrivik.ConfigSetting;
import com.valrivik.EndSchedEmailPublisher;
import com.valrivik.log.Logger;
import com.valrivik.modules.Allergies;
import com.valrivik.modules.DefineMealTime;
import com.valrivik.modules.Diary;
import com.valrivik.modules.Doctor;
import com.valrivik.modules.DoctorSpecialty;
import com.valrivik.modules.EmailOptions;
import com.valrivik.modules.EmergencyContact;
import com.valrivik.modules.FamilyHistory;
import com.valrivik.modules.HealthFacility;
import com.valrivik.modules.Immunization;
import com.valrivik.modules.Insurance;
import com.valrivik.modules.MedicalHistory;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.Notes;
import com.valrivik.modules.Pharmacy;
import com.valrivik.modules.PharmacyUsers;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.Setting;
import com.valrivik.modules.ShareSetting;
import com.valrivik.modules.SurgeryHistory;
import com.valrivik.modules.Test;
import com.valrivik.modules.TopMedi;
import com.valrivik.modules.UserList;
import com.valrivik.reminder.AddReminder;
import com.valrivik.reminder.DailyTaskScheduler;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The app's database layer over the tables that SQLitHelper creates in MstDatabase. Every method
 * works on the helper's cached writable database, so open() and close() are optional around a call:
 * a method called after close() opens the database again. SQL text handed in by callers runs as
 * given; values this class adds itself go in as bound arguments.
 */
public class DataHelper {

    /**
     * Every logged error of this class carries this tag, followed by the method name.
     */
    final String TAG = "DataHelper";

    /**
     * Used for the MST preferences and the alarm methods; setupScheduleNotification takes its own
     * context instead.
     */
    Context context;
    SQLitHelper sqLitHelper;
    /**
     * Null until first use and again after close(); db() fills it on demand.
     */
    SQLiteDatabase database;

    public DataHelper(Context context) {
        this.context = context;
        this.sqLitHelper = new SQLitHelper(context);
    }

    // *****-------------------------- Connection --------------------------*****

    public void open() {
        // Fetches the handle up front; db() would otherwise do it on the first call.
        database = sqLitHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes the handle it gave out, so the field is cleared and db() does
        // not hand back a closed database.
        sqLitHelper.close();
        database = null;
    }

    /** The cached writable database; SQLiteOpenHelper reopens it after close(). */
    SQLiteDatabase db() {
        // isOpen also catches a handle closed through sqLitHelper elsewhere, not only the null
        // left by close().
        if (database == null || !database.isOpen()) {
            database = sqLitHelper.getWritableDatabase();
        }
        return database;
    }

    // *****-------------------------- Cursor helpers --------------------------*****

    static String str(Cursor c, String column) {
        // getColumnIndex gives -1 for a column the query did not select, so a mapper written for
        // SELECT * still works on narrower caller SQL. A missing column or a NULL value reads as
        // "".
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return "";
        }
        return c.getString(index);
    }

    /**
     * Same rule as str, with 0 standing for a missing column or a NULL value.
     */
    static int integer(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return 0;
        }
        return c.getInt(index);
    }

    /**
     * A missing column or a NULL value yields null, not an empty array.
     */
    static byte[] blob(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return null;
        }
        return c.getBlob(index);
    }

    boolean hasRows(String query, String[] args) {
        Cursor c = null;
        try {
            c = db().rawQuery(query, args);
            // Any row at all counts; getCount makes SQLite run the query to its end.
            return c.getCount() > 0;
        } catch (Exception e) {
            // A bad query is logged and reported as no rows, so the result looks the same as an
            // empty table.
            Logger.errorLog(TAG, "hasRows: " + e.toString());
            return false;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Reads only column 0 of the first row. null stands for no row, a NULL value or a query error,
     * and each caller maps null to its own default.
     */
    String firstString(String query, String[] args) {
        Cursor c = null;
        try {
            c = db().rawQuery(query, args);
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "firstString: " + e.toString());
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /** Maps the current row of a cursor to one item of a list. */
    interface RowReader<T> {
        T read(Cursor c);
    }

    /** Every row the query finds, mapped by reader; on an error, logs it under what and keeps the rows read so far. */
    <T> ArrayList<T> readRows(String what, String query, String[] args, RowReader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows are mapped while the cursor is open, and a mapper may run nested queries of its
            // own on the same database (getPharmacyUsers, readSharedSchedule).
            c = db().rawQuery(query, args);
            while (c.moveToNext()) {
                list.add(reader.read(c));
            }
        } catch (Exception e) {
            // A failure part-way returns the rows mapped so far, so a partial list looks the same
            // as a complete one.
            Logger.errorLog(TAG, what + ": " + e.toString());
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /**
     * Turns values into bind arguments: args("x", 7) gives {"x", "7"}, and a null value becomes
     * the text "null".
     */
    static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    // *****-------------------------- User --------------------------*****

    UserList cursorToUser(Cursor c) {
        // Mapper for User rows; getSharedUser uses it for UserShared too, since columns are
        // matched by name.
        UserList u = new UserList();
        u.id = integer(c, "id");
        u.user_name = str(c, "user_name");
        u.isActive = str(c, "isActive");
        u.birthdate = str(c, "birthdate");
        u.phone = str(c, "phone");
        u.email = str(c, "email");
        u.address = str(c, "address");
        u.city = str(c, "city");
        u.zip_code = str(c, "zip_code");
        u.date_created = str(c, "date_created");
        u.date_modified = str(c, "date_modified");
        u.notification = str(c, "notification");
        u.image_filename = str(c, "image_filename");
        u.image = blob(c, "image");
        u.gender = str(c, "gender");
        u.blood_type = str(c, "blood_type");
        return u;
    }

    ArrayList<UserList> readUsers(String query, String[] selectionArgs) {
        return readRows("readUsers", query, selectionArgs, this::cursorToUser);
    }

    public boolean checkUserExist(String user_name, int id) {
        // The name and the id must both match the same row.
        return hasRows("SELECT id FROM User WHERE user_name=? AND id=?", args(user_name, id));
    }

    /** Makes the given user the only active one ('T'); every other user becomes 'F'. */
    public boolean updateUserStatus(UserList user) {
        try {
            SQLiteDatabase db = db();
            ContentValues off = new ContentValues();
            off.put("isActive", "F");
            // Two separate updates with no transaction: every other user is switched off first. If
            // no row has user.id, every user ends up 'F' and the result is false.
            db.update("User", off, "id!=?", args(user.id));
            ContentValues on = new ContentValues();
            on.put("isActive", "T");
            // The result reports only whether the chosen user's own row was updated.
            return db.update("User", on, "id=?", args(user.id)) > 0;
        } catch (Exception e) {
            Logger.errorLog(TAG, "updateUserStatus: " + e.toString());
            return false;
        }
    }

    /** After a restore, marks the user with this name and id active and all others inactive. */
    public boolean updateUserStatusAfterImportFile(String user_name, int id) {
        try {
            SQLiteDatabase db = db();
            ContentValues off = new ContentValues();
            off.put("isActive", "F");
            // No where clause, so every user, the target included, goes to 'F' before the target
            // alone is set back.
            db.update("User", off, null, null);
            ContentValues on = new ContentValues();
            on.put("isActive", "T");
            // The id and the name must both match; a row whose name differs stays inactive and the
            // result is false.
            return db.update("User", on, "id=? AND user_name=?", args(id, user_name)) > 0;
        } catch (Exception e) {
            Logger.errorLog(TAG, "updateUserStatusAfterImportFile: " + e.toString());
            return false;
        }
    }

    /** Restore: appends a user row with a new id. */
    public void copyUser(String user_name, String isActive) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", user_name);
        cv.put("isActive", isActive);
        // No id is given, so the row gets whatever id the table assigns; the insert result is not
        // checked.
        db().insert("User", null, cv);
    }

    public void updateUserNotification(int id, String notification) {
        ContentValues cv = new ContentValues();
        cv.put("notification", notification);
        db().update("User", cv, "id=?", args(id));
    }

    /** Loads the active user into ConfigSetting.id/user_name and the header colour into color2. */
    public void getConfigSetting() {
        Cursor c = null;
        try {
            // If several users are 'T', the lowest id wins. If none is, ConfigSetting.id and
            // user_name keep what they held before.
            c = db().rawQuery("SELECT id, user_name FROM User WHERE isActive=? ORDER BY id ASC", new String[]{"T"});
            if (c.moveToFirst()) {
                ConfigSetting.id = c.getInt(0);
                ConfigSetting.user_name = c.isNull(1) ? "" : c.getString(1);
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "getConfigSetting: " + e.toString());
        } finally {
            if (c != null) c.close();
        }
        // Runs even when no user was found; color2 comes from the last Config row and stays
        // unchanged when Config is empty.
        ArrayList<Setting> settings = getSetting();
        if (settings.size() > 0) {
            ConfigSetting.color2 = settings.get(settings.size() - 1).color2;
        }
    }

    /** User id of a schedule row, as text ("" when the row is missing). */
    public String getUid(int scheduleId) {
        // The int overload looks in Schedule. A long argument picks the Medicine overload below,
        // so the argument's type decides the table.
        String uid = firstString("SELECT uid FROM Schedule WHERE id=?", args(scheduleId));
        return uid == null ? "" : uid;
    }

    /** User id that owns a medicine (0 when the medicine is missing). */
    public int getUid(long mid) {
        // uid comes back as text; a missing row or a value that is not a number gives 0.
        String uid = firstString("SELECT uid FROM Medicine WHERE id=?", args(mid));
        try {
            return uid == null ? 0 : Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public ArrayList<UserList> getAllUser(String query) {
        // Runs caller SQL with no bind arguments; the mapper accepts any subset of the columns.
        return readUsers(query, null);
    }

    public ArrayList<UserList> getAllUserById(int id) {
        return readUsers("SELECT * FROM User WHERE id=?", args(id));
    }

    /** The active user ('T'), the one the app currently works for. */
    public ArrayList<UserList> getPrimaryUser() {
        return readUsers("SELECT * FROM User WHERE isActive=? ORDER BY id ASC", new String[]{"T"});
    }

    public ArrayList<UserList> getSharedUser() {
        // UserShared rows go through the User mapper, and columns it lacks read as defaults.
        return readUsers("SELECT * FROM UserShared", null);
    }

    public String getUserName(long id) {
        // The long and String overloads run the same query; both return "" for a missing user or a
        // NULL name.
        String name = firstString("SELECT user_name FROM User WHERE id=?", args(id));
        return name == null ? "" : name;
    }

    public String getUserName(String id) {
        String name = firstString("SELECT user_name FROM User WHERE id=?", new String[]{id});
        return name == null ? "" : name;
    }

    /** Adds an inactive user; a non-empty id (given by the server) becomes the row id. */
    public boolean addNewUser(String user_name, String id) {
        ContentValues cv = new ContentValues();
        // An empty or null id lets the table assign one; a server id is stored as given.
        if (id != null && !id.equals("")) {
            cv.put("id", id);
        }
        cv.put("user_name", user_name);
        cv.put("isActive", "F");
        cv.put("notification", "on");
        // Timestamp text in DateUtil's stamp format, formatted with the device's default locale.
        cv.put("date_created", new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(new Date()));
        try {
            // SQLiteDatabase.insert returns -1 on a constraint failure, such as a clashing server
            // id, and that becomes false here.
            return db().insert("User", null, cv) != -1;
        } catch (Exception e) {
            Logger.errorLog(TAG, "addNewUser: " + e.toString());
            return false;
        }
    }

    public long saveNewUser(ContentValues values) {
        return db().insert("User", null, values);
    }

    public void updateUser(int id, ContentValues values) {
        db().update("User", values, "id=?", args(id));
    }

    public void deleteUser(int id) {
        db().delete("User", "id=?", args(id));
    }

    /** True once an account has logged in on this device (Login writes last_login_date). */
    public boolean getUserLogedStatus() {
        SharedPreferences prefs = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
        // Any stored text counts, whatever its value; only the empty default means no login yet.
        return !prefs.getString("last_login_date", "").equals("");
    }

    // *****-------------------------- Config --------------------------*****

    public ArrayList<Setting> getSetting() {
        // QueryBuilder supplies the SQL. getInputType and getConfigSetting take the last row
        // returned.
        return readRows("getSetting", QueryBuilder.setting_query(), null, c -> {
            Setting s = new Setting();
            s.id = integer(c, "id");
            s.color1 = str(c, "color1");
            s.color2 = str(c, "color2");
            s.input_method = str(c, "input_method");
            s.start_page = str(c, "start_page");
            s.inapp = str(c, "inapp");
            s.reminder = str(c, "reminder");
            s.week_start = str(c, "week_start");
            s.email_id = str(c, "email_id");
            s.storage = str(c, "storage");
            s.Extra1 = str(c, "Extra1");
            s.Extra2 = str(c, "Extra2");
            s.Extra3 = str(c, "Extra3");
            s.Extra4 = str(c, "Extra4");
            s.Extra5 = str(c, "Extra5");
            s.Extra6 = str(c, "Extra6");
            s.Extra7 = str(c, "Extra7");
            return s;
        });
    }

    /** Writes one Config column on every Config row (there is one, seeded by SQLitHelper). */
    void updateConfig(ContentValues cv) {
        // No where clause, so a second Config row would get the same value.
        db().update("Config", cv, null, null);
    }

    public String getInputType() {
        ArrayList<Setting> list = getSetting();
        // Takes the last row, as getConfigSetting does; "" when Config is empty.
        return list.isEmpty() ? "" : list.get(list.size() - 1).input_method;
    }

    public void insertInputType(String input_type) {
        ContentValues cv = new ContentValues();
        cv.put("input_method", input_type);
        updateConfig(cv);
    }

    public void updateAds(String inapp) {
        ContentValues cv = new ContentValues();
        cv.put("inapp", inapp);
        updateConfig(cv);
    }

    public void updateColorHeader(String color1, String color2) {
        ContentValues cv = new ContentValues();
        cv.put("color1", color1);
        cv.put("color2", color2);
        updateConfig(cv);
    }

    public void updateReminder(String reminder) {
        ContentValues cv = new ContentValues();
        cv.put("reminder", reminder);
        updateConfig(cv);
    }

    public void updateStartWeek(String week_start) {
        ContentValues cv = new ContentValues();
        cv.put("week_start", week_start);
        updateConfig(cv);
    }

    // *****-------------------------- tblapphistory --------------------------*****

    public boolean has_version_history(String version) {
        // Exact match on the version text, so each version can be added once.
        return hasRows("SELECT id FROM tblapphistory WHERE version=?", new String[]{version});
    }

    public void insertVersionHistory(ContentValues values) {
        db().insert("tblapphistory", null, values);
    }

    /** Every version this install has run, oldest first, joined by ", ". */
    public String get_version_history() {
        StringBuilder sb = new StringBuilder();
        Cursor c = null;
        try {
            // ORDER BY id gives the order of insertion. A NULL version adds an empty entry between
            // separators, for example "a, , c".
            c = db().rawQuery("SELECT version FROM tblapphistory ORDER BY id ASC", null);
            while (c.moveToNext()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(c.isNull(0) ? "" : c.getString(0));
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "get_version_history: " + e.toString());
        } finally {
            if (c != null) c.close();
        }
        return sb.toString();
    }

    // *****-------------------------- tblfeatures (purchases) --------------------------*****

    /** A full subscription: any "subscribed..." row or one of the package prices IAB5 stores. */
    public boolean is_feature_payed() {
        // LIKE with a trailing % is a prefix match, so "subscribed" followed by any text counts;
        // the price strings must match exactly.
        return hasRows("SELECT subsdate FROM tblfeatures WHERE subsdate LIKE ? OR subsdate IN (?,?,?,?,?,?,?)",
                new String[]{"subscribed%", "1.00", "1.95", "9.95", "0.95", "4.95", "4.99", "24.99"});
    }

    boolean hasFeature(String name) {
        return hasRows("SELECT subsdate FROM tblfeatures WHERE subsdate=?", new String[]{name});
    }

    public boolean PHCSubscribed() {
        // Checked in this order, and evaluation stops at the first true; a running 30-day trial
        // counts as subscribed.
        return hasFeature("phc-yearly-4.95") || is_feature_payed() || trialRunning("phc-trial-30");
    }

    public boolean VitalsSubscribed() {
        return hasFeature("vitals-yearly-4.95") || is_feature_payed() || trialRunning("vitals-trial-30");
    }

    /** A trial's row holds its name and the day it began; it counts that day and the 29 after it. */
    boolean trialRunning(String trial) {
        Calendar day = Calendar.getInstance();
        String today = trialDay(trial, day);
        // Both ends carry the trial name, so BETWEEN compares text that differs only in the
        // zero-padded yyyy-MM-dd date, which sorts like time. Example: a trial saved on day 1
        // matches on day 30, when today minus 29 is day 1, but on day 31 the lower end is day 2
        // and it no longer matches.
        day.add(Calendar.DAY_OF_YEAR, -29);
        return hasRows("SELECT subsdate FROM tblfeatures WHERE subsdate BETWEEN ? AND ?", new String[]{trialDay(trial, day), today});
    }

    /** A trial row's subsdate, e.g. "phc-trial-30 2024-05-01". */
    static String trialDay(String trial, Calendar day) {
        // Locale.US keeps ASCII digits whatever the device language, so saveFeature and
        // trialRunning build identical text for the same day.
        return trial + " " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** The stored full-subscription value (e.g. "subscribed-monthly"), "" when none. */
    public String get_feature_payed() {
        // Same test as is_feature_payed. With several matches, which one comes first is left to
        // SQLite, as there is no ORDER BY.
        String value = firstString("SELECT subsdate FROM tblfeatures WHERE subsdate LIKE ? OR subsdate IN (?,?,?,?,?,?,?)",
                new String[]{"subscribed%", "1.00", "1.95", "9.95", "0.95", "4.95", "4.99", "24.99"});
        return value == null ? "" : value;
    }

    public boolean phcTrialSubscribed() {
        // Any trial row counts, running or expired, so this tells whether a trial was ever
        // started, unlike trialRunning.
        return hasRows("SELECT subsdate FROM tblfeatures WHERE subsdate LIKE ?", new String[]{"phc-trial-30%"});
    }

    public boolean vitalsTrialSubscribed() {
        return hasRows("SELECT subsdate FROM tblfeatures WHERE subsdate LIKE ?", new String[]{"vitals-trial-30%"});
    }

    public boolean removeAdsYearlySubscribed() {
        // Exact match on the full product text only.
        return hasFeature("remove-ads-yearly-9.95");
    }

    public boolean removeAdsMonthlySubscribed() {
        return hasFeature("remove-ads-monthly-1.95");
    }

    public boolean is_interstitial_subscriber() {
        return hasFeature("interstitial");
    }

    public void saveFeature(String feature) {
        // A trial is stored with today's date appended so trialRunning can time it; the bare trial
        // name is never stored.
        if (feature.endsWith("-trial-30")) {
            feature = trialDay(feature, Calendar.getInstance());
        }
        // Skips an identical row. For a trial that means the same day only: saving it again on a
        // later day adds a second row with that day.
        if (!hasFeature(feature)) {
            ContentValues cv = new ContentValues();
            cv.put("subsdate", feature);
            db().insert("tblfeatures", null, cv);
        }
    }

    /** Records a store subscription found in the inventory (once). */
    public void saveFeatureSubs(String feature) {
        saveFeature(feature);
    }

    public void deleteFeaturesSubs(String feature) {
        // Exact match, so a trial row (name plus date) is not removed by its bare name.
        db().delete("tblfeatures", "subsdate=?", new String[]{feature});
    }

    /** No store subscription is owned any more: every stored feature goes. */
    public void deleteFeatures() {
        // Every row goes, trial rows and the interstitial row included.
        db().delete("tblfeatures", null, null);
    }

    public void saveInterstitial() {
        saveFeature("interstitial");
    }

    public void cancelInterstitial() {
        db().delete("tblfeatures", "subsdate=?", new String[]{"interstitial"});
    }

    /**
     * The sequence the billing public key is hidden in. The first commit does not carry it, and no
     * key is made here.
     */
    public static final String PROP_SEQUENCE = "";

    /** The billing public key hidden in the sequence: nothing is decoded, so there is no key (""). */
    public String pubkey(String sequence) {
        return "";
    }

    // *****-------------------------- Query (server sync) --------------------------*****

    public void deleteQueryAllData() {
        db().delete("Query", null, null);
    }

    /** Runs one SQL statement received from the server, as given. */
    public void insertDataFromServer(String query) {
        try {
            // execSQL runs one statement and returns nothing; a failure is only logged, so the
            // caller gets no sign of it.
            db().execSQL(query);
        } catch (Exception e) {
            Logger.errorLog(TAG, "insertDataFromServer: " + e.toString());
        }
    }

    // *****-------------------------- All tables --------------------------*****

    /** Highest id of the table named in the given "SELECT MAX(id) FROM ..." text; null if empty. */
    public String getMaxId(String query) {
        // MAX over an empty table is NULL, which firstString turns into null.
        return firstString(query, null);
    }

    /**
     * Clears the user data before a restore or an account switch. Settings (Config,
     * EmailNotification), purchases (tblfeatures), version history, seed lists and shared copies
     * stay.
     */
    public void deleteAllData() {
        // Each table is deleted on its own with its own catch, so one failure does not stop the
        // rest. There is no transaction, so a failure leaves the earlier tables already cleared.
        String[] tables = {"User", "Medicine", "Schedule", "NotificationLogs", "Insurance", "MedicalHistory",
                "SymptomList", "SurgeryHistory", "HealthFacility", "Allergies", "Immunization", "Test",
                "DefineMealTime", "FamilyHistory", "EmergencyContact", "Doctor", "PharmacyUsers", "Notes",
                "TblPharmacy", "VitalDiary", "CustomVital", "Query"};
        SQLiteDatabase db = db();
        for (String table : tables) {
            try {
                db.delete(table, null, null);
            } catch (Exception e) {
                Logger.errorLog(TAG, "deleteAllData " + table + ": " + e.toString());
            }
        }
    }

    /** Number of rows the given SQL returns. */
    public int getAnyCount(String query) {
        Cursor c = null;
        try {
            // getCount counts result rows, not a COUNT(*) value, so "SELECT COUNT(*) ..." always
            // gives 1.
            c = db().rawQuery(query, null);
            return c.getCount();
        } catch (Exception e) {
            Logger.errorLog(TAG, "getAnyCount: " + e.toString());
            return 0;
        } finally {
            if (c != null) c.close();
        }
    }

    /** Runs the caller's SQL as given and hands the open cursor back; the caller closes it. */
    public Cursor rawDataQuery(String query) {
        // Errors are not caught here and reach the caller.
        return db().rawQuery(query, null);
    }

    /** Updates rows of the named table matching the caller's where text. */
    public void singleUpdate(String table, String where, ContentValues values) {
        // Only the values are bound; the where text runs as given with no arguments.
        db().update(table, values, where, null);
    }

    // *****-------------------------- Doctor --------------------------*****

    Doctor cursorToDoctor(Cursor c) {
        Doctor d = new Doctor();
        d.id = integer(c, "id");
        d.is_primary = integer(c, "is_primary");
        d.doctor_name = str(c, "doctor_name");
        d.email = str(c, "email");
        d.specialty = str(c, "specialty");
        d.phone = str(c, "phone");
        d.address = str(c, "address");
        d.city = str(c, "city");
        d.state = str(c, "state");
        d.zip_code = str(c, "zip_code");
        d.date_created = str(c, "date_created");
        d.date_modified = str(c, "date_modified");
        d.notes = str(c, "notes");
        d.image_filename = str(c, "image_filename");
        d.image = blob(c, "image");
        return d;
    }

    ArrayList<Doctor> readDoctors(String query, String[] selectionArgs) {
        return readRows("readDoctors", query, selectionArgs, this::cursorToDoctor);
    }

    public ArrayList<Doctor> getPrimaryDoctor() {
        // Returns every row marked 1, so the list can hold more than one doctor when
        // resetDoctorPrimary was not called before marking a new primary.
        return readDoctors("SELECT * FROM Doctor WHERE is_primary=?", new String[]{"1"});
    }

    public ArrayList<Doctor> getAllDoctors(String query) {
        return readDoctors(query, null);
    }

    /**
     * Same as getAllDoctors; the caller's SQL decides which id is read.
     */
    public ArrayList<Doctor> getDoctorById(String query) {
        return readDoctors(query, null);
    }

    public long saveNewDoctor(ContentValues values) {
        return db().insert("Doctor", null, values);
    }

    public void updateDoctor(int id, ContentValues values) {
        db().update("Doctor", values, "id=?", args(id));
    }

    /** Clears the primary mark of every doctor before another one is made primary. */
    public void resetDoctorPrimary() {
        ContentValues cv = new ContentValues();
        cv.put("is_primary", 0);
        // No where clause, so every doctor, the next primary included, goes to 0 and the caller
        // sets one back.
        db().update("Doctor", cv, null, null);
    }

    public void deleteDoctor(int id) {
        db().delete("Doctor", "id=?", args(id));
    }

    /** Restore: writes one doctor row of a backup under its own id. */
    public void insertDoctorRestoreData(String id, String doctor_name, String specialty, String email, String is_primary,
                                        String phone, String address, String city, String state, String zip_code,
                                        String notes, String date_created, String date_modified, String image_filename,
                                        String image, String Extra) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("doctor_name", doctor_name);
        cv.put("specialty", specialty);
        cv.put("email", email);
        cv.put("is_primary", is_primary);
        cv.put("phone", phone);
        cv.put("address", address);
        cv.put("city", city);
        cv.put("state", state);
        cv.put("zip_code", zip_code);
        cv.put("notes", notes);
        cv.put("date_created", date_created);
        cv.put("date_modified", date_modified);
        cv.put("image_filename", image_filename);
        cv.put("image", image);
        cv.put("Extra", Extra);
        // CONFLICT_REPLACE deletes any row that clashes on a unique key, such as the same id, and
        // inserts this one, so restoring the same backup twice leaves one row per id.
        db().insertWithOnConflict("Doctor", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // *****-------------------------- DoctorSpecialty --------------------------*****

    public ArrayList<DoctorSpecialty> getAllDoctorSpecialty(String query) {
        return readRows("getAllDoctorSpecialty", query, null, c -> {
            DoctorSpecialty d = new DoctorSpecialty();
            d.id = integer(c, "id");
            d.specialty = str(c, "specialty");
            return d;
        });
    }

    // *****-------------------------- TblPharmacy --------------------------*****

    Pharmacy cursorToPharmacy(Cursor c) {
        Pharmacy p = new Pharmacy();
        p.id = integer(c, "id");
        p.is_primary = integer(c, "is_primary");
        p.pharmacy_name = str(c, "pharmacy_name");
        p.pharmacist_name = str(c, "pharmacist_name");
        p.pharmacy_code = str(c, "pharmacy_code");
        p.phone = str(c, "phone");
        p.store_number = str(c, "store_number");
        p.address = str(c, "address");
        p.city = str(c, "city");
        p.state = str(c, "state");
        p.zip_code = str(c, "zip_code");
        p.date_created = str(c, "date_created");
        p.date_modified = str(c, "date_modified");
        p.notes = str(c, "notes");
        p.image_filename = str(c, "image_filename");
        p.image = blob(c, "image");
        return p;
    }

    ArrayList<Pharmacy> readPharmacies(String query, String[] selectionArgs) {
        return readRows("readPharmacies", query, selectionArgs, this::cursorToPharmacy);
    }

    public ArrayList<Pharmacy> getPrimaryPharmacy() {
        return readPharmacies("SELECT * FROM TblPharmacy WHERE is_primary=?", new String[]{"1"});
    }

    public ArrayList<Pharmacy> getAllPharmacy(String query) {
        return readPharmacies(query, null);
    }

    public ArrayList<Pharmacy> getPharmacyById(String query) {
        return readPharmacies(query, null);
    }

    public long saveNewPharmacy(ContentValues values) {
        return db().insert("TblPharmacy", null, values);
    }

    public void updatePharmacy(int id, ContentValues values) {
        db().update("TblPharmacy", values, "id=?", args(id));
    }

    /** Clears the primary mark of every pharmacy before another one is made primary. */
    public void resetPharmacyPrimary() {
        ContentValues cv = new ContentValues();
        cv.put("is_primary", 0);
        db().update("TblPharmacy", cv, null, null);
    }

    /** Removes the pharmacy and its links to users. */
    public void deletePharmacy(int id) {
        // Links go first, so no PharmacyUsers row points at a removed pharmacy; the two deletes
        // are not in one transaction.
        db().delete("PharmacyUsers", "pharmacy_id=?", args(id));
        db().delete("TblPharmacy", "id=?", args(id));
    }

    /** Restore: writes one pharmacy row of a backup under its own id. */
    public void insertPharmacyRestoreData(String id, String pharmacy_name, String pharmacy_code, String pharmacist_name,
                                          String is_primary, String store_number, String phone, String address,
                                          String city, String state, String zip_code, String notes, String date_created,
                                          String date_modified, String image_filename, String image, String Extra) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("pharmacy_name", pharmacy_name);
        cv.put("pharmacy_code", pharmacy_code);
        cv.put("pharmacist_name", pharmacist_name);
        cv.put("is_primary", is_primary);
        cv.put("store_number", store_number);
        cv.put("phone", phone);
        cv.put("address", address);
        cv.put("city", city);
        cv.put("state", state);
        cv.put("zip_code", zip_code);
        cv.put("notes", notes);
        cv.put("date_created", date_created);
        cv.put("date_modified", date_modified);
        cv.put("image_filename", image_filename);
        cv.put("image", image);
        cv.put("Extra", Extra);
        db().insertWithOnConflict("TblPharmacy", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // *****-------------------------- PharmacyUsers --------------------------*****

    /** PharmacyUsers rows, each with its user's and pharmacy's name and picture. */
    public ArrayList<PharmacyUsers> getPharmacyUsers(String query) {
        return readRows("getPharmacyUsers", query, null, c -> {
            PharmacyUsers pu = new PharmacyUsers();
            pu.id = integer(c, "id");
            pu.user_id = integer(c, "user_id");
            pu.pharmacy_id = integer(c, "pharmacy_id");
            pu.prescriber_code = str(c, "prescriber_code");
            pu.date_created = str(c, "date_created");
            pu.date_modified = str(c, "date_modified");
            // Two more queries run for each row while the outer cursor is open; a missing user or
            // pharmacy leaves those fields at their defaults.
            ArrayList<UserList> users = getAllUserById(pu.user_id);
            if (users.size() > 0) {
                pu.user_name = users.get(0).user_name;
                pu.user_image_filename = users.get(0).image_filename;
                pu.user_image = users.get(0).image;
            }
            ArrayList<Pharmacy> pharmacies = readPharmacies("SELECT * FROM TblPharmacy WHERE id=?", args(pu.pharmacy_id));
            if (pharmacies.size() > 0) {
                pu.pharmacy_name = pharmacies.get(0).pharmacy_name;
                pu.pharmacy_image_filename = pharmacies.get(0).image_filename;
                pu.pharmacy_image = pharmacies.get(0).image;
            }
            return pu;
        });
    }

    public void saveNewPharmacyUser(ContentValues values) {
        db().insert("PharmacyUsers", null, values);
    }

    public void updatePharmacyUser(int id, ContentValues values) {
        db().update("PharmacyUsers", values, "id=?", args(id));
    }

    public void deletePharmacyUser(int user_id, int pharmacy_id) {
        db().delete("PharmacyUsers", "user_id=? AND pharmacy_id=?", args(user_id, pharmacy_id));
    }

    // *****-------------------------- Medicine --------------------------*****

    Medicine cursorToMedicine(Cursor c) {
        Medicine m = new Medicine();
        m.id = integer(c, "id");
        m.uid = integer(c, "uid");
        m.name = str(c, "name");
        m.does_amount = str(c, "does_amount");
        m.does_per_day = str(c, "does_per_day");
        m.stop = integer(c, "stop");
        m.note = str(c, "note");
        m.w_insurance = str(c, "w_insurance");
        m.wo_insurance = str(c, "wo_insurance");
        m.start_time = str(c, "start_time");
        m.at = str(c, "at");
        m.schedule = str(c, "schedule");
        m.status = str(c, "status");
        m.created_date = str(c, "created_date");
        m.medicine_notes = str(c, "medicine_notes");
        m.medicine_repeat = str(c, "medicine_repeat");
        m.image_filename = str(c, "image_filename");
        m.image = blob(c, "image");
        m.doctor = str(c, "doctor");
        m.rx_number = str(c, "rx_number");
        m.pills_on_hand = str(c, "pills_on_hand");
        m.expiration_date = str(c, "expiration_date");
        m.number_refills_before = str(c, "number_refills_before");
        m.pharmacy_code = str(c, "pharmacy_code");
        m.store_number = str(c, "store_number");
        m.prescriber_id = str(c, "prescriber_id");
        m.before_refill_date = str(c, "before_refill_date");
        m.pharmacist_name = str(c, "pharmacist_name");
        m.take_as_needed = str(c, "take_as_needed");
        m.disable_edit = str(c, "disable_edit");
        m.specific_time = str(c, "specific_time");
        m.Extra = str(c, "Extra");
        m.color = str(c, "color");
        return m;
    }

    /**
     * No id is put, so an insert gets a new id and an update leaves the row's id alone;
     * copyMedicine and insertMedicineOnly add the id themselves.
     */
    ContentValues medicineValues(Medicine m) {
        ContentValues cv = new ContentValues();
        cv.put("uid", m.uid);
        cv.put("name", m.name);
        cv.put("does_amount", m.does_amount);
        cv.put("does_per_day", m.does_per_day);
        cv.put("stop", m.stop);
        cv.put("note", m.note);
        cv.put("w_insurance", m.w_insurance);
        cv.put("wo_insurance", m.wo_insurance);
        cv.put("start_time", m.start_time);
        cv.put("at", m.at);
        cv.put("schedule", m.schedule);
        cv.put("status", m.status);
        cv.put("created_date", m.created_date);
        cv.put("medicine_notes", m.medicine_notes);
        cv.put("medicine_repeat", m.medicine_repeat);
        cv.put("image_filename", m.image_filename);
        cv.put("image", m.image);
        cv.put("doctor", m.doctor);
        cv.put("rx_number", m.rx_number);
        cv.put("pills_on_hand", m.pills_on_hand);
        cv.put("expiration_date", m.expiration_date);
        cv.put("number_refills_before", m.number_refills_before);
        cv.put("pharmacy_code", m.pharmacy_code);
        cv.put("store_number", m.store_number);
        cv.put("prescriber_id", m.prescriber_id);
        cv.put("before_refill_date", m.before_refill_date);
        cv.put("pharmacist_name", m.pharmacist_name);
        cv.put("take_as_needed", m.take_as_needed);
        cv.put("disable_edit", m.disable_edit);
        cv.put("specific_time", m.specific_time);
        cv.put("Extra", m.Extra);
        cv.put("color", m.color);
        return cv;
    }

    public ArrayList<Medicine> getMedicine(String query) {
        return readRows("getMedicine", query, null, this::cursorToMedicine);
    }

    public Medicine getMedicineById(int id) {
        Cursor c = null;
        try {
            // Returns null for no row or an error, unlike the list readers, which return an empty
            // list.
            c = db().rawQuery("SELECT * FROM Medicine WHERE id=?", args(id));
            if (c.moveToFirst()) {
                return cursorToMedicine(c);
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "getMedicineById: " + e.toString());
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /** Restore: inserts the medicine under its own id, so restored schedule rows keep their link. */
    public void copyMedicine(Medicine medicine) {
        ContentValues cv = medicineValues(medicine);
        cv.put("id", medicine.id);
        // Replaces any existing row with the same id.
        db().insertWithOnConflict("Medicine", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Medicine> getAllMedicineCustom(String query) {
        return getMedicine(query);
    }

    public ArrayList<Medicine> getAllMedicineFromReminderSchedulePage(String query) {
        return getMedicine(query);
    }

    /** Id of the first medicine the given SQL finds, 0 when none. */
    public int getMedicineIdByName(String query) {
        ArrayList<Medicine> list = getMedicine(query);
        // Takes the first row mapped. A query error also gives 0, the same as a medicine that is
        // not found.
        return list.size() > 0 ? list.get(0).id : 0;
    }

    public int getMedicineIdByRx(String query) {
        return getMedicineIdByName(query);
    }

    /** Inserts the medicine row only and returns it with its new id. */
    public Medicine insertMedicineOnly(Medicine medicine, String id) {
        ContentValues cv = medicineValues(medicine);
        // A server-given id is stored as given; otherwise the table assigns one.
        if (id != null && !id.equals("")) {
            cv.put("id", id);
        }
        long row = db().insert("Medicine", null, cv);
        // On failure the medicine keeps the id it came with; the row id is cast from long to int.
        if (row != -1) {
            medicine.id = (int) row;
        }
        return medicine;
    }

    /**
     * Updates the medicine row (id given, or medicine.id when id is ""). A non-empty schedule flag
     * is stored in the schedule column.
     */
    public void updateMedicineOnly(Medicine medicine, String id, String schedule) {
        int mid = medicine.id;
        // A non-numeric id is logged and the update falls back to medicine.id.
        if (id != null && !id.equals("")) {
            try {
                mid = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                Logger.errorLog(TAG, "updateMedicineOnly: " + e.toString());
            }
        }
        ContentValues cv = medicineValues(medicine);
        // The flag overrides medicine.schedule; null or "" keeps the medicine's own value.
        if (schedule != null && !schedule.equals("")) {
            cv.put("schedule", schedule);
        }
        db().update("Medicine", cv, "id=?", args(mid));
    }

    /**
     * Saves a medicine from the reminder page: an existing id is updated and its pending doses from
     * today on are rebuilt, otherwise a new medicine is added. Doses are made from today for
     * medicine.stop days (30 at a time for the open-ended 5555; a Repetitions stop counts doses),
     * stepping by the repeat option
     * (Weekly: 7 days, Monthly: one month, Customize: its interval in days, else daily).
     */
    public boolean insertMedicineOnDetach(Medicine medicine, String id) {
        SQLiteDatabase db = db();
        try {
            // Every write below uses this same handle, including those made through db() inside
            // getMedicineById and insertDay, so they all commit or roll back together.
            db.beginTransaction();
            int mid = 0;
            try {
                // A null, empty or non-numeric id becomes 0, which takes the new-medicine branch.
                mid = Integer.parseInt(id);
            } catch (Exception e) {
                mid = 0;
            }
            HashSet<String> kept = new HashSet<>();
            if (mid > 0 && getMedicineById(mid) != null) {
                // For an existing medicine, days before today keep all their rows, and so do taken
                // or skipped doses from today on.
                db.update("Medicine", medicineValues(medicine), "id=?", args(mid));
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                // Schedule timestamps are compared as text, so this must use the same stamp format
                // that insertDay writes.
                String from = new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(today.getTime());
                db.delete("Schedule", "mid=? AND status=? AND timestamp>=?", args(mid, "P", from));
                // A dose of these days that is already taken or skipped keeps its row and gets no new one.
                Cursor c = db.rawQuery("SELECT timestamp FROM Schedule WHERE mid=? AND timestamp>=?", args(mid, from));
                try {
                    while (c.moveToNext()) {
                        kept.add(c.getString(0));
                    }
                } finally {
                    c.close();
                }
            } else {
                long row = db.insert("Medicine", null, medicineValues(medicine));
                if (row == -1) {
                    // The return inside the try still reaches endTransaction without
                    // setTransactionSuccessful, so nothing is written.
                    return false;
                }
                mid = (int) row;
            }
            medicine.id = mid;
            // A stop of 5555 is open-ended, so only the next 30 days are built; a zero or negative
            // stop still builds one day.
            int days = medicine.stop == 5555 ? 30 : Math.max(1, medicine.stop);
            // Only the first comma part names the repeat: "Weekly,Repetitions" gives Weekly.
            String repeat = medicine.medicine_repeat == null ? "" : medicine.medicine_repeat.split(",")[0];
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDateFormat());
            // Starts at the current moment, not midnight. dosesForDay uses only the date part, so
            // today still gets all its times.
            Calendar day = Calendar.getInstance();
            Calendar end = (Calendar) day.clone();
            end.add(Calendar.DAY_OF_YEAR, days);
            boolean counted = medicine.medicine_repeat != null && medicine.medicine_repeat.contains(",Repetitions");
            // Daily with stop 3: the dates are now, now+1 and now+2, and now+3 is not before end,
            // so 3 days. Weekly with stop 14 gives now and now+7. With Repetitions the loop runs
            // stop times instead, so weekly with stop 3 spans three weeks.
            for (int i = 0; counted ? i < days : day.before(end); i++) {
                insertDay(medicine, mid, sdf.format(day.getTime()), kept);
                if (repeat.equalsIgnoreCase("Weekly")) {
                    day.add(Calendar.DAY_OF_YEAR, 7);
                } else if (repeat.equalsIgnoreCase("Monthly")) {
                    day.add(Calendar.MONTH, 1);
                } else if (repeat.equalsIgnoreCase("Customize")) {
                    // The third comma part is the interval in days, at least 1 through countOf. A
                    // text with fewer than three parts throws, which rolls everything back and
                    // returns false.
                    day.add(Calendar.DAY_OF_YEAR, countOf(medicine.medicine_repeat.split(",", -1)[2]));
                } else {
                    day.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            // Marked successful only after every day is inserted; any exception skips this, and
            // endTransaction rolls back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.errorLog(TAG, "insertMedicineOnDetach: " + e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Excel import: adds the medicine, then its taken dose of that day. */
    public void insertMedicineOnlyFromExcel(Medicine medicine, String id, String date, String time, boolean isToday) {
        Medicine saved = insertMedicineOnly(medicine, id);
        // The schedule row uses the id the insert assigned; if the insert failed, the medicine's
        // old id is used.
        insertSchedulenlyFromExcel(saved, String.valueOf(saved.id), date, time, isToday);
    }

    /**
     * Pharmacy CSV import: column 5 is the Rx number and column 6 the medicine name. The medicine is
     * added without reminders.
     */
    public void insertMedicineFromCsv(String[] line, int uid, String dateAdded, String image_filename, byte[] image) {
        Medicine m = new Medicine();
        m.uid = uid;
        // Short rows are accepted, and a missing column gives "".
        m.rx_number = line.length > 5 ? line[5] : "";
        m.name = line.length > 6 ? line[6] : "";
        m.created_date = dateAdded;
        m.image_filename = image_filename;
        m.image = image;
        // "N" makes dosesForDay treat the medicine as unscheduled.
        m.schedule = "N";
        m.Extra = "";
        insertMedicineOnly(m, "");
    }

    /** Marks the medicine deleted (Extra 'D') and drops its pending doses; taken doses stay. */
    public boolean deleteMedicine(int id) {
        try {
            ContentValues cv = new ContentValues();
            // Soft delete: the row stays, so history rows still find their medicine by mid.
            cv.put("Extra", "D");
            int rows = db().update("Medicine", cv, "id=?", args(id));
            // Only pending doses go; taken rows, and rows in any other status, remain.
            db().delete("Schedule", "mid=? AND status=?", args(id, "P"));
            return rows > 0;
        } catch (Exception e) {
            Logger.errorLog(TAG, "deleteMedicine: " + e.toString());
            return false;
        }
    }

    /** Notes belong to the medicine, so every dose of it shows the new text. */
    public boolean setEditMedicineNotes(ScheduledMeds scheduledMeds, Medicine medicine) {
        ContentValues cv = new ContentValues();
        cv.put("medicine_notes", medicine.medicine_notes);
        // scheduledMeds is not used; the note is stored once, on the medicine row.
        return db().update("Medicine", cv, "id=?", args(medicine.id)) > 0;
    }

    // *****-------------------------- TopMedi --------------------------*****

    public ArrayList<TopMedi> getTopMedi(String query) {
        return readRows("getTopMedi", query, null, c -> {
            TopMedi t = new TopMedi();
            t.setId(integer(c, "id"));
            t.setName(str(c, "name"));
            return t;
        });
    }

    // *****-------------------------- Schedule --------------------------*****

    ScheduledMeds cursorToSchedule(Cursor c, HashMap<Integer, Medicine> medicines) {
        ScheduledMeds s = new ScheduledMeds();
        s.id = integer(c, "id");
        s.uid = integer(c, "uid");
        s.mid = integer(c, "mid");
        s.dose_qty = str(c, "dose_qty");
        s.date = str(c, "date");
        s.time = str(c, "time");
        s.status = str(c, "status");
        s.taken_time = str(c, "taken_time");
        s.timestamp = str(c, "timestamp");
        s.does_amount = str(c, "does_amount");
        s.taken_date = str(c, "taken_date");
        Medicine m = medicines.get(s.mid);
        // Each mid is loaded once per read. A key that is already present, even mapped to null,
        // means no lookup in Medicine; readSharedSchedule and readScheduleRows rely on that.
        if (m == null && !medicines.containsKey(s.mid)) {
            m = getMedicineById(s.mid);
            medicines.put(s.mid, m);
        }
        if (m != null) {
            s.medicine = m;
        } else if (c.getColumnIndex("name") >= 0) {
            s.medicine.id = s.mid;
            s.medicine.name = str(c, "name");
        }
        return s;
    }

    /** Schedule rows of the given SQL, each with its Medicine row attached. */
    ArrayList<ScheduledMeds> readSchedule(String query) {
        HashMap<Integer, Medicine> medicines = new HashMap<>();
        // The cache lives for one call only, so a medicine edited between calls is read again.
        return readRows("readSchedule", query, null, c -> cursorToSchedule(c, medicines));
    }

    public ArrayList<ScheduledMeds> getScheduleForToday(String query) {
        return readSchedule(query);
    }

    /** Restore: appends one schedule row as read from a backup. */
    public void copyScheduleTable(int mid, int uid, String date, String taken_date, String dose_qty, String time,
                                  String status, String timestamp, String taken_time, String taken_timestamp,
                                  String Extra, String does_amount) {
        ContentValues cv = new ContentValues();
        cv.put("mid", mid);
        cv.put("uid", uid);
        cv.put("date", date);
        cv.put("taken_date", taken_date);
        cv.put("dose_qty", dose_qty);
        cv.put("time", time);
        cv.put("status", status);
        cv.put("timestamp", timestamp);
        cv.put("taken_time", taken_time);
        cv.put("taken_timestamp", taken_timestamp);
        cv.put("Extra", Extra);
        cv.put("does_amount", does_amount);
        db().insert("Schedule", null, cv);
    }

    /**
     * One day of doses as "hh:mm aa" times for a medicine on the given date ("MMM dd yyyy"), each
     * paired with its dose. The reminder text in Medicine.at decides the times:
     * "N Hour" (does_per_day doses N hours apart from start_time, until midnight), "N Times" (N doses
     * spread from start_time to dinner), "N Specific Time" (the specific_time list), a day-of-week
     * list "Mon~perDay~perDose,...,DayOfWeek" (start_time on the listed days only), or meal slots
     * ("Breakfast,Lunch,...") at the DefineMealTime times. Without a reminder ("N" schedule or
     * as-needed) the day gets one "No Schedule" row.
     */
    ArrayList<String[]> dosesForDay(Medicine m, String date) {
        ArrayList<String[]> doses = new ArrayList<>();
        String at = m.at == null ? "" : m.at;
        // An empty or missing does_per_day counts as one dose.
        String perDay = m.does_per_day == null || m.does_per_day.equals("") ? "1" : m.does_per_day;
        // An unscheduled or as-needed medicine, or one with no reminder text, gets one placeholder
        // row with the full daily amount.
        if ("N".equalsIgnoreCase(m.schedule) || "yes".equalsIgnoreCase(m.take_as_needed) || at.equals("")) {
            doses.add(new String[]{"No Schedule", perDay});
            return doses;
        }
        ArrayList<String> times = new ArrayList<>();
        String dose = perDay;
        try {
            if (at.contains("DayOfWeek")) {
                // The date is parsed with DateUtil's format and written again as an English short
                // weekday ("Mon") to compare with the entry names.
                String day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new SimpleDateFormat(DateUtil.getDateFormat()).parse(date));
                for (String entry : at.split(",")) {
                    String[] parts = entry.split("~");
                    // Each entry naming the day adds start_time again, with that entry's second
                    // part as the dose.
                    if (parts.length >= 2 && parts[0].trim().equalsIgnoreCase(day)) {
                        times.add(m.start_time);
                        dose = parts[1];
                    }
                }
            } else if (at.contains("Hour")) {
                // "6 Hour", start 08:00 AM, does_per_day "4": 08:00 AM, 02:00 PM, 08:00 PM, then
                // 02:00 AM falls on the next day and ends the loop, giving three times at 1.33
                // each.
                int every = Integer.parseInt(at.split(" ")[0].trim());
                int count = countOf(perDay);
                Calendar cal = timeOn(date, m.start_time);
                int day = cal.get(Calendar.DAY_OF_YEAR);
                for (int i = 0; i < count && cal.get(Calendar.DAY_OF_YEAR) == day; i++) {
                    times.add(timeText(cal));
                    cal.add(Calendar.HOUR_OF_DAY, every);
                }
                dose = perDoseOf(perDay, times.size());
            } else if (at.contains("Times")) {
                int count = Integer.parseInt(at.split(" ")[0].trim());
                Calendar start = timeOn(date, m.start_time);
                Calendar end = timeOn(date, getDinnerMealtime());
                long span = end.getTimeInMillis() - start.getTimeInMillis();
                if (span < 0) {
                    // A dinner time earlier than start_time is taken as the next day's. "3 Times",
                    // start 08:00 AM, dinner 06:00 PM: a 10-hour span and a 5-hour step give 08:00
                    // AM, 01:00 PM and 06:00 PM.
                    span += 24L * 60 * 60 * 1000;
                }
                // One time gives step 0, so only start_time.
                long step = count > 1 ? span / (count - 1) : 0;
                for (int i = 0; i < count; i++) {
                    Calendar cal = (Calendar) start.clone();
                    cal.setTimeInMillis(start.getTimeInMillis() + step * i);
                    times.add(timeText(cal));
                }
                dose = perDoseOf(perDay, times.size());
            } else if (at.contains("Specific Time")) {
                // An empty specific_time falls back to start_time; blanks between commas are
                // dropped.
                String list = m.specific_time == null || m.specific_time.equals("") ? m.start_time : m.specific_time;
                for (String t : list.split(",")) {
                    if (!t.trim().equals("")) times.add(t.trim());
                }
                dose = perDoseOf(perDay, times.size());
            } else {
                // Each comma slot is matched by the first name it contains, in this order, and
                // anything unmatched counts as bedtime. A slot whose meal time is unset adds no
                // dose.
                for (String slot : at.split(",")) {
                    String t;
                    if (slot.contains("Breakfast")) t = getMealTime("breakfast");
                    else if (slot.contains("Lunch")) t = getMealTime("lunch");
                    else if (slot.contains("Dinner")) t = getMealTime("dinner");
                    else if (slot.contains("Set a Time")) {
                        t = getMealTime("custom");
                        if (t.equals("")) t = m.start_time;
                    } else if (slot.contains("Morning")) t = getMealTime("mid_morning");
                    else if (slot.contains("Afternoon")) t = getMealTime("mid_afternoon");
                    else if (slot.contains("Evening")) t = getMealTime("evening");
                    else t = getMealTime("bedtime");
                    if (!t.equals("")) times.add(t);
                }
                dose = perDoseOf(perDay, times.size());
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "dosesForDay: " + e.toString());
            // After a parse failure only start_time is used, if there is one, with dose as it
            // stood.
            if (times.isEmpty() && m.start_time != null && !m.start_time.equals("")) {
                times.add(m.start_time);
            }
        }
        for (String t : times) {
            doses.add(new String[]{t, dose});
        }
        return doses;
    }

    static int countOf(String perDay) {
        try {
            // Rounds up with a floor of 1: "2.5" gives 3, "0" gives 1, and text that is not a
            // number gives 1.
            return Math.max(1, (int) Math.ceil(Float.parseFloat(perDay)));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static String perDoseOf(String perDay, int count) {
        // Zero or one time keeps the daily amount whole.
        if (count <= 1) {
            return perDay;
        }
        try {
            float value = Float.parseFloat(perDay) / count;
            // Two decimals: "4" over 3 gives 1.33, "3" over 2 gives 1.5, and "2" over 2 gives "1"
            // without a decimal.
            float rounded = Math.round(value * 100) / 100f;
            return rounded == (int) rounded ? String.valueOf((int) rounded) : String.valueOf(rounded);
        } catch (NumberFormatException e) {
            return perDay;
        }
    }

    static Calendar timeOn(String date, String time) throws java.text.ParseException {
        // Parses in the default locale, so the AM/PM text must match the device language; a pair
        // that can't be parsed throws to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDateFormat() + " " + DateUtil.getTimeFormat());
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(date + " " + time));
        return cal;
    }

    static String timeText(Calendar cal) {
        return new SimpleDateFormat(DateUtil.getTimeFormat()).format(cal.getTime());
    }

    /** Inserts the pending schedule rows of one medicine for one date, but none at a timestamp in kept. */
    void insertDay(Medicine medicine, int mid, String date, HashSet<String> kept) {
        SQLiteDatabase db = db();
        for (String[] dose : dosesForDay(medicine, date)) {
            String timestamp;
            try {
                // "No Schedule" rows get 11:59 PM, so they sort at the end of their day.
                timestamp = DateUtil.getTimeStampAa(dose[0].equals("No Schedule") ? "11:59 PM" : dose[0], date);
            } catch (Exception e) {
                // A time that can't be turned into a timestamp skips only that dose.
                Logger.errorLog(TAG, "insertDay: time " + dose[0] + " on " + date + " skipped");
                continue;
            }
            // kept holds the timestamps of rows that stay, so a kept dose gets no second row; null
            // means no filter.
            if (kept != null && kept.contains(timestamp)) {
                continue;
            }
            ContentValues cv = new ContentValues();
            cv.put("mid", mid);
            cv.put("uid", medicine.uid);
            cv.put("date", date);
            // The taken fields start empty; the setMedicineTaken family fills them.
            cv.put("taken_date", "");
            cv.put("dose_qty", dose[1]);
            cv.put("does_amount", medicine.does_amount);
            cv.put("time", dose[0]);
            cv.put("timestamp", timestamp);
            cv.put("status", "P");
            cv.put("taken_time", "");
            cv.put("taken_timestamp", "");
            cv.put("Extra", "");
            db.insert("Schedule", null, cv);
        }
    }

    /** Adds the schedule rows of medicine.created_date (one day) for the medicine mid. */
    public void insertIntoSchedule(Medicine medicine, int mid) {
        try {
            // Builds created_date only. A failing time is handled inside insertDay, and anything
            // else is logged here.
            insertDay(medicine, mid, medicine.created_date, null);
        } catch (Exception e) {
            Logger.errorLog(TAG, "insertIntoSchedule: " + e.toString());
        }
    }

    /** Schedule rows of the given SQL over ScheduleShared, each with its MedicineShared row. */
    ArrayList<ScheduledMeds> readSharedSchedule(String query) {
        HashMap<Integer, Medicine> medicines = new HashMap<>();
        return readRows("readSharedSchedule", query, null, c -> {
            int mid = integer(c, "mid");
            // Fills the map from MedicineShared, with null for a missing row, so cursorToSchedule
            // never falls through to the Medicine table for shared doses.
            if (!medicines.containsKey(mid)) {
                ArrayList<Medicine> found = new ArrayList<>();
                Cursor m = db().rawQuery("SELECT * FROM MedicineShared WHERE id=?", args(mid));
                try {
                    if (m.moveToFirst()) found.add(cursorToMedicine(m));
                } finally {
                    m.close();
                }
                medicines.put(mid, found.isEmpty() ? null : found.get(0));
            }
            return cursorToSchedule(c, medicines);
        });
    }

    /** Rows of a "sum(dose_qty) as count ... GROUP BY mid" query; dose_qty holds the sum. */
    ArrayList<ScheduledMeds> withCountAsQuantity(ArrayList<ScheduledMeds> list, String query) {
        Cursor c = null;
        try {
            // Runs the query a second time and pairs its rows with list by position, so both runs
            // must return rows in the same order.
            c = db().rawQuery(query, null);
            int index = c.getColumnIndex("count");
            int i = 0;
            // The bound on list covers a first read that stopped early on an error.
            while (c.moveToNext() && i < list.size()) {
                if (index >= 0 && !c.isNull(index)) {
                    String value = c.getString(index);
                    // A SQLite sum can come back as "3.0"; the suffix is cut to give "3", while
                    // "2.5" stays as it is.
                    list.get(i).dose_qty = value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
                }
                i++;
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "withCountAsQuantity: " + e.toString());
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    public ArrayList<ScheduledMeds> getScheduleByTimestamp(String query) {
        return readSchedule(query);
    }

    public ArrayList<ScheduledMeds> getScheduleOnlyByQuery(String query) {
        return readSchedule(query);
    }

    public ArrayList<ScheduledMeds> getScheduleSummary(String query) {
        return readSchedule(query);
    }

    public ArrayList<ScheduledMeds> getSummaryQnt(String query) {
        return withCountAsQuantity(readSchedule(query), query);
    }

    public ArrayList<ScheduledMeds> getScheduleSharedOnlyByQuery(String query) {
        return readSharedSchedule(query);
    }

    public ArrayList<ScheduledMeds> getSharedScheduleSummary(String query) {
        return readSharedSchedule(query);
    }

    public ArrayList<ScheduledMeds> getSharedSummaryQnt(String query) {
        return withCountAsQuantity(readSharedSchedule(query), query);
    }

    public int getScheduleCount(String query) {
        return getAnyCount(query);
    }

    public boolean isSchedulePresent(String query) {
        return getAnyCount(query) > 0;
    }

    public boolean CheckIsDataAlreadyInDBorNot(String query) {
        return getAnyCount(query) > 0;
    }

    /** Runs the caller's delete statement as given. */
    public void deleteDuplicate(String query) {
        db().execSQL(query);
    }

    /** "hh:mm aa" time on a "MMM dd yyyy" date as a "yyyy-MM-dd HH:mm:ss" timestamp. */
    public String getTimeStamp(String time, String date) {
        return DateUtil.getTimeStampAa(time, date);
    }

    public long getUserIdFromTblSchedule(long schedule_id) {
        String uid = firstString("SELECT uid FROM Schedule WHERE id=?", args(schedule_id));
        try {
            return uid == null ? 0 : Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** How many schedule rows the medicine has. */
    public long getMedsScheduledTimes(int mid) {
        String count = firstString("SELECT COUNT(*) FROM Schedule WHERE mid=?", args(mid));
        // COUNT(*) always yields a row, so null appears only on a query error.
        return count == null ? 0 : Long.parseLong(count);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm" text with the month number put into Calendar.MONTH as
     * it stands (the same conversion ServiceSetReminder uses); callers compare it with a time
     * shifted back one month.
     */
    public long showCurrentTimeConversion(String timeStamps) {
        String[] values = timeStamps.split(" ");
        String date = values[0];
        String time = values[1];
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(date.split("-")[0]));
        // Calendar.MONTH is zero-based, so a month text of 05 lands one month later than written;
        // MILLISECOND keeps the current time's value.
        cal.set(Calendar.MONTH, Integer.parseInt(date.split("-")[1]));
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.split("-")[2]));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    String takenStamp(String takenTime, String date, String fallback) {
        try {
            // Returns fallback when the time or the date can't be parsed.
            return DateUtil.getTimeStampAa(takenTime, date);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Records the doses of medicine mid due at timestamp as taken (status, taken time, taken date
     * and dose; an empty taken time means now). Callers pass either the row id or the mid first; the
     * row is found by mid and timestamp.
     */
    public boolean setMedicineTaken(int id, String status, String taken_time, String timestamp, int mid, String dose_qty) {
        boolean done = false;
        // Only a taken ('T') dose with no time gets the current time.
        if (status.equalsIgnoreCase("T") && taken_time.equals("")) {
            taken_time = new SimpleDateFormat(DateUtil.getTimeFormat()).format(new Date());
        }
        // id is not used; every row of this mid and timestamp is updated, and the result is true
        // if any of them was.
        for (ScheduledMeds s : readScheduleRows("SELECT * FROM Schedule WHERE mid=? AND timestamp=?", args(mid, timestamp))) {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cv.put("taken_time", taken_time);
            cv.put("dose_qty", dose_qty);
            if (status.equalsIgnoreCase("T")) {
                cv.put("taken_date", s.date);
                // "Skipped" has no clock time, so the due timestamp is kept as the taken
                // timestamp.
                cv.put("taken_timestamp", taken_time.equalsIgnoreCase("Skipped") ? s.timestamp : takenStamp(taken_time, s.date, s.timestamp));
            } else {
                // Any other status clears the taken date and the taken stamp.
                cv.put("taken_date", "");
                cv.put("taken_timestamp", "");
            }
            done |= db().update("Schedule", cv, "id=?", args(s.id)) > 0;
        }
        return done;
    }

    /** Puts the doses of medicine mid due at timestamp back to pending. */
    public boolean setMedicineUnTaken(int id, String status, String taken_time, String timestamp, int mid) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("taken_time", taken_time);
        cv.put("taken_date", "");
        cv.put("taken_timestamp", "");
        // id is not used; every row of mid at timestamp is reset in one update.
        return db().update("Schedule", cv, "mid=? AND timestamp=?", args(mid, timestamp)) > 0;
    }

    /** Marks every pending dose due at timestamp taken; an empty time means now. */
    public void setMedicineTakenByTimestamp(String status, String taken_time, String timestamp) {
        String time = taken_time == null || taken_time.equals("")
                ? new SimpleDateFormat(DateUtil.getTimeFormat()).format(new Date()) : taken_time;
        // Matches the doses of every medicine and user due at that timestamp, but only pending
        // ones.
        for (ScheduledMeds s : readScheduleRows("SELECT * FROM Schedule WHERE timestamp=? AND status=?", args(timestamp, "P"))) {
            ContentValues cv = new ContentValues();
            cv.put("status", status);
            cv.put("taken_time", time);
            cv.put("taken_date", s.date);
            cv.put("taken_timestamp", takenStamp(time, s.date, s.timestamp));
            db().update("Schedule", cv, "id=?", args(s.id));
        }
    }

    /** Records an unscheduled dose of the medicine as taken at time on date ("" = today). */
    public boolean setOtherMedicineTaken(Medicine medicine, String time, String date) {
        String day = date == null || date.equals("")
                ? new SimpleDateFormat(DateUtil.getDateFormat()).format(new Date()) : date;
        // The due and taken timestamps are the same moment; a time that can't be parsed uses now.
        String stamp = takenStamp(time, day, new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(new Date()));
        // A float quantity as text: 2.0 gives "2", 1.5 gives "1.5", and zero or negative gives
        // "1".
        String dose = medicine.dose_qty > 0
                ? (medicine.dose_qty == (int) medicine.dose_qty ? String.valueOf((int) medicine.dose_qty) : String.valueOf(medicine.dose_qty))
                : "1";
        ContentValues cv = new ContentValues();
        cv.put("mid", medicine.id);
        cv.put("uid", medicine.uid);
        cv.put("date", day);
        cv.put("taken_date", day);
        cv.put("dose_qty", dose);
        cv.put("does_amount", medicine.does_amount);
        cv.put("time", time);
        cv.put("timestamp", stamp);
        cv.put("status", "T");
        cv.put("taken_time", time);
        cv.put("taken_timestamp", stamp);
        cv.put("Extra", "");
        try {
            return db().insert("Schedule", null, cv) != -1;
        } catch (Exception e) {
            Logger.errorLog(TAG, "setOtherMedicineTaken: " + e.toString());
            return false;
        }
    }

    /** Moves a pending dose to a new time ("No Schedule" clears it but keeps the row). */
    public boolean changeScheduledTime(Medicine medicine, String taken_time, String taken_date, int id, String timestamp,
                                       String does_amount, String time, ScheduledMeds model) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        // "No Schedule" keeps the old timestamp; any other time is stamped on the dose's own date.
        if (!time.equalsIgnoreCase("No Schedule")) {
            String stamp = takenStamp(time, model.date, timestamp);
            cv.put("timestamp", stamp);
            // model is updated too, so the caller's item matches the stored row.
            model.timestamp = stamp;
        }
        return db().update("Schedule", cv, "id=?", args(id)) > 0;
    }

    /** Changes the recorded time of a taken dose. */
    public boolean changeTakenTime(Medicine medicine, String taken_time, String taken_date, int id, String timestamp,
                                   String does_amount, String time, ScheduledMeds item) {
        ContentValues cv = new ContentValues();
        cv.put("taken_time", taken_time);
        // The stamp uses the taken date, or the due date when none was recorded.
        String day = item.taken_date == null || item.taken_date.equals("") ? item.date : item.taken_date;
        cv.put("taken_timestamp", takenStamp(taken_time, day, timestamp));
        return db().update("Schedule", cv, "id=?", args(id)) > 0;
    }

    /** Stores the edited quantity (medicine.dose_qty) of one dose row. */
    public void setEditQntyMedicineTaken(Medicine medicine, String taken_time, String taken_date, int id, String timestamp,
                                         String does_amount) {
        float q = medicine.dose_qty;
        ContentValues cv = new ContentValues();
        // Whole numbers are stored without ".0", as in setOtherMedicineTaken.
        cv.put("dose_qty", q == (int) q ? String.valueOf((int) q) : String.valueOf(q));
        db().update("Schedule", cv, "id=?", args(id));
    }

    /** Stores the edited dose amount text of one dose row. */
    public void setEditScheduleQuantity(ScheduledMeds model, Medicine medicine, String taken_time, String taken_date, int id,
                                        String timestamp, String does_amount) {
        ContentValues cv = new ContentValues();
        cv.put("does_amount", does_amount);
        db().update("Schedule", cv, "id=?", args(id));
    }

    /** Writes the row's taken time, quantity, dose amount and status back. */
    public boolean updateSchedule(ScheduledMeds s) {
        ContentValues cv = new ContentValues();
        cv.put("taken_time", s.taken_time);
        cv.put("dose_qty", s.dose_qty);
        cv.put("does_amount", s.does_amount);
        cv.put("status", s.status);
        // Same date rule as changeTakenTime: the taken date, else the due date.
        String day = s.taken_date == null || s.taken_date.equals("") ? s.date : s.taken_date;
        cv.put("taken_timestamp", takenStamp(s.taken_time, day, s.timestamp));
        return db().update("Schedule", cv, "id=?", args(s.id)) > 0;
    }

    /**
     * Keeps a vital reading on its scheduled row as the dose quantity; does_amount stays "Test",
     * which marks vital rows.
     */
    public void updateVitalMedDoseAmount(ScheduledMeds s, String value) {
        ContentValues cv = new ContentValues();
        cv.put("dose_qty", value);
        db().update("Schedule", cv, "id=?", args(s.id));
    }

    public boolean deleteScheduleEditEntry(int mid, String timestamp) {
        return db().delete("Schedule", "mid=? AND timestamp=? AND status=?", args(mid, timestamp, "T")) > 0;
    }

    public boolean deleteNotTakenScheduleEditEntry(int mid, String timestamp) {
        return db().delete("Schedule", "mid=? AND timestamp=? AND status=?", args(mid, timestamp, "P")) > 0;
    }

    public boolean deleteTakenScheduleEditEntry(int mid, String timestamp) {
        return db().delete("Schedule", "mid=? AND timestamp=? AND status=?", args(mid, timestamp, "T")) > 0;
    }

    public boolean deleteTakenScheduleMed(int mid, String timestamp) {
        return db().delete("Schedule", "mid=? AND timestamp=? AND status=?", args(mid, timestamp, "T")) > 0;
    }

    /** Excel import: one taken dose of the medicine at time on the medicine's created_date. */
    public void insertSchedulenlyFromExcel(Medicine medicine, String mid, String date, String time, boolean isToday) {
        String day = medicine.created_date;
        // A time that can't be parsed leaves both timestamps ""; date and isToday are not used,
        // and the medicine's created_date is.
        String stamp = takenStamp(time, day, "");
        ContentValues cv = new ContentValues();
        cv.put("mid", mid);
        cv.put("uid", medicine.uid);
        cv.put("date", day);
        cv.put("taken_date", day);
        cv.put("dose_qty", medicine.does_per_day);
        cv.put("does_amount", medicine.does_amount);
        cv.put("time", time);
        cv.put("timestamp", stamp);
        cv.put("status", "T");
        cv.put("taken_time", time);
        cv.put("taken_timestamp", stamp);
        cv.put("Extra", "");
        db().insert("Schedule", null, cv);
    }

    ArrayList<ScheduledMeds> readScheduleRows(String query, String[] selectionArgs) {
        HashMap<Integer, Medicine> none = new HashMap<>();
        return readRows("readScheduleRows", query, selectionArgs, c -> {
            // Puts null for each mid first, so cursorToSchedule never loads a Medicine row; these
            // callers need only the schedule fields.
            none.put(integer(c, "mid"), null);
            return cursorToSchedule(c, none);
        });
    }

    // *****-------------------------- Alarms (AddReminder, EndSchedEmailPublisher) --------------------------*****

    /**
     * Arms the reminders (AddReminder.scheduleNotification) of every pending dose due from now to
     * the same time tomorrow, and DailyTaskScheduler (request code 0) a day later to arm the next
     * day. AddReminder itself skips users whose notifications are off.
     */
    public void setupScheduleNotification(Context ctx) {
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeStampFormat());
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.DAY_OF_YEAR, 1);
        // Timestamps are compared as text, which orders them correctly only with a fixed-width,
        // year-first stamp format. "No Schedule" rows have no clock time and are left out.
        ArrayList<ScheduledMeds> due = readScheduleRows(
                "SELECT * FROM Schedule WHERE status=? AND time!=? AND timestamp>=? AND timestamp<? ORDER BY timestamp ASC",
                new String[]{"P", "No Schedule", sdf.format(now.getTime()), sdf.format(next.getTime())});
        for (ScheduledMeds s : due) {
            // Each dose is armed by its schedule row id.
            AddReminder.scheduleNotification(null, 0, s.id, ctx);
        }
        AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            // The same request code and intent each time, so a new arm replaces the pending one
            // instead of adding another.
            PendingIntent daily = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, DailyTaskScheduler.class), PendingIntent.FLAG_IMMUTABLE);
            // Fires even in Doze, exactly one day from now, when the next day's doses are armed in
            // turn.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), daily);
        }
    }

    /** Cancels the reminders of every pending dose, and the code-0 reminder alarms. */
    public void cancelAllSchedulesNotification() {
        for (ScheduledMeds s : readScheduleRows("SELECT * FROM Schedule WHERE status=?", new String[]{"P"})) {
            // Cancels by row id; doses already taken are not visited.
            AddReminder.cancel(s.id, context);
        }
        AddReminder.cancelAll(context);
    }

    /**
     * Arms the end-of-day e-mail (EndSchedEmailPublisher, request code 0) at the MST setting
     * prim_end_time ("hh:mm aa", default 11:00 PM): today, or tomorrow once that time has passed.
     */
    public void setupEndEmailScheduleNotification() {
        try {
            String endTime = context.getSharedPreferences("MST", Context.MODE_PRIVATE).getString("prim_end_time", "11:00 PM");
            Calendar now = Calendar.getInstance();
            // prim_end_time has English AM/PM (TimeDialog writes it), whatever the device's language.
            SimpleDateFormat english = new SimpleDateFormat(DateUtil.getDateFormat() + " " + DateUtil.getTimeFormat(), Locale.ENGLISH);
            String today = new SimpleDateFormat(DateUtil.getDateFormat(), Locale.ENGLISH).format(now.getTime());
            Calendar at = Calendar.getInstance();
            // Set to 11:00 PM at 11:30 PM: today's 11:00 PM is not after now, so the alarm moves
            // to tomorrow at 11:00 PM. An equal time also moves to tomorrow.
            at.setTime(english.parse(today + " " + endTime));
            if (!at.after(now)) {
                at.add(Calendar.DAY_OF_YEAR, 1);
            }
            Intent intent = new Intent(context, EndSchedEmailPublisher.class);
            intent.putExtra(EndSchedEmailPublisher.NOTIFICATION_ID, 0);
            // Request code 0 and the same intent replace any pending end-of-day alarm rather than
            // adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            Logger.errorLog(TAG, "setupEndEmailScheduleNotification: " + e.toString());
        }
    }

    // *****-------------------------- DefineMealTime --------------------------*****

    public ArrayList<DefineMealTime> getDefineMealTime() {
        return readRows("getDefineMealTime", QueryBuilder.define_meal_time_query(), null, c -> {
            DefineMealTime d = new DefineMealTime();
            d.id = integer(c, "id");
            d.breakfast = str(c, "breakfast");
            d.lunch = str(c, "lunch");
            d.dinner = str(c, "dinner");
            d.mid_morning = str(c, "mid_morning");
            d.mid_afternoon = str(c, "mid_afternoon");
            d.evening = str(c, "evening");
            d.bedtime = str(c, "bedtime");
            d.custom = str(c, "custom");
            d.Extra = str(c, "Extra");
            d.timestamp = str(c, "timestamp");
            return d;
        });
    }

    /** The time of one DefineMealTime column ("breakfast", "lunch", ...), "" when unset. */
    public String getMealTime(String meal) {
        ArrayList<DefineMealTime> list = getDefineMealTime();
        if (list.isEmpty()) {
            return "";
        }
        // The last row wins, as with Config; an unknown meal name gives "".
        DefineMealTime d = list.get(list.size() - 1);
        String value;
        switch (meal) {
            case "breakfast": value = d.breakfast; break;
            case "lunch": value = d.lunch; break;
            case "dinner": value = d.dinner; break;
            case "mid_morning": value = d.mid_morning; break;
            case "mid_afternoon": value = d.mid_afternoon; break;
            case "evening": value = d.evening; break;
            case "bedtime": value = d.bedtime; break;
            case "custom": value = d.custom; break;
            default: value = "";
        }
        return value == null ? "" : value;
    }

    public String getDinnerMealtime() {
        return getMealTime("dinner");
    }

    /** Restore: the backup's meal times replace the single DefineMealTime row. */
    public void insertDefineMealTimeRestoreData(String breakfast, String lunch, String dinner, String bedtime) {
        SQLiteDatabase db = db();
        // Delete then insert keeps exactly one row; the two steps are not in a transaction.
        db.delete("DefineMealTime", null, null);
        ContentValues cv = new ContentValues();
        cv.put("breakfast", breakfast);
        cv.put("lunch", lunch);
        cv.put("dinner", dinner);
        cv.put("bedtime", bedtime);
        // The backup carries four times; three other slots get fixed defaults, and custom and
        // timestamp stay unset.
        cv.put("mid_morning", "10:00 am");
        cv.put("mid_afternoon", "03:00 pm");
        cv.put("evening", "08:00 pm");
        db.insert("DefineMealTime", null, cv);
    }

    /** Replaces the single DefineMealTime row with the times from the settings page. */
    public void insertDefineMealTime(String breakfast, String lunch, String dinner, String bedtime, String mid_morning,
                                     String mid_afternoon, String custom, String evening) {
        SQLiteDatabase db = db();
        db.delete("DefineMealTime", null, null);
        ContentValues cv = new ContentValues();
        cv.put("breakfast", breakfast);
        cv.put("lunch", lunch);
        cv.put("dinner", dinner);
        cv.put("bedtime", bedtime);
        cv.put("mid_morning", mid_morning);
        cv.put("mid_afternoon", mid_afternoon);
        cv.put("custom", custom);
        cv.put("evening", evening);
        cv.put("timestamp", new SimpleDateFormat(DateUtil.getTimeStampFormat()).format(new Date()));
        db.insert("DefineMealTime", null, cv);
    }

    // *****-------------------------- Test (vitals) --------------------------*****

    /** Inserts a vital; a non-empty test_id (given by the server) becomes the row id. */
    public boolean insertTest(Test test, String test_id) {
        ContentValues cv = new ContentValues();
        // As in addNewUser, a server id is stored as given; otherwise the table assigns one.
        if (test_id != null && !test_id.equals("")) {
            cv.put("id", test_id);
        }
        cv.put("uid", test.uid);
        cv.put("test", test.test);
        cv.put("result", test.result);
        cv.put("date", test.date);
        cv.put("time", test.time);
        cv.put("timestamp", test.timestamp);
        cv.put("unit", test.unit);
        cv.put("notes", test.notes);
        cv.put("image_filename", test.image_filename);
        cv.put("image", test.image);
        try {
            return db().insert("Test", null, cv) != -1;
        } catch (Exception e) {
            Logger.errorLog(TAG, "insertTest: " + e.toString());
            return false;
        }
    }

    Test cursorToTest(Cursor c) {
        Test t = new Test();
        t.id = integer(c, "id");
        t.uid = integer(c, "uid");
        t.test = str(c, "test");
        t.result = str(c, "result");
        t.notes = str(c, "notes");
        t.unit = str(c, "unit");
        t.date = str(c, "date");
        t.time = str(c, "time");
        t.timestamp = str(c, "timestamp");
        t.image_filename = str(c, "image_filename");
        t.image = blob(c, "image");
        return t;
    }

    public ArrayList<Test> getTest(String query) {
        return readRows("getTest", query, null, this::cursorToTest);
    }

    public ArrayList<Test> getVitalsToday(String query) {
        return getTest(query);
    }

    /** First row the given SQL finds, null when none. */
    public Test getTestByQuery(String query) {
        ArrayList<Test> list = getTest(query);
        return list.size() > 0 ? list.get(0) : null;
    }

    /** Latest reading of the named vital, null when there is none. */
    public Test getTestByName(String name) {
        // The latest by timestamp in text order; the name is a bound argument, so it is matched
        // literally.
        ArrayList<Test> list = readRows("getTestByName", "SELECT * FROM Test WHERE test=? ORDER BY timestamp DESC LIMIT 1",
                new String[]{name}, this::cursorToTest);
        return list.size() > 0 ? list.get(0) : null;
    }

    public long saveNewTest(ContentValues values) {
        return db().insert("Test", null, values);
    }

    public void updateTest(int id, ContentValues values) {
        db().update("Test", values, "id=?", args(id));
    }

    /** Updates the named vital's rows of the date in values (every row of it when no date is given). */
    public void updateTestByName(String name, ContentValues values) {
        // The date in values both filters the rows and is written back unchanged; without a date,
        // every row of the vital is updated.
        String date = values.getAsString("date");
        if (date != null) {
            db().update("Test", values, "test=? AND date=?", new String[]{name, date});
        } else {
            db().update("Test", values, "test=?", new String[]{name});
        }
    }

    public void updateTestByDate(String date, ContentValues values) {
        db().update("Test", values, "date=?", new String[]{date});
    }

    public boolean deleteVitalTest(int id) {
        return db().delete("Test", "id=?", args(id)) > 0;
    }

    // *****-------------------------- CustomVital --------------------------*****

    public ArrayList<Test> getCustomVitals(String query) {
        // CustomVital rows go through the Test mapper, and columns it lacks read as defaults.
        return getTest(query);
    }

    public long saveNewCustomTest(ContentValues values) {
        return db().insert("CustomVital", null, values);
    }

    public void saveNewCustomVital(ContentValues values) {
        db().insert("CustomVital", null, values);
    }

    public void updateCustomTestByName(String name, ContentValues values) {
        db().update("CustomVital", values, "test=?", new String[]{name});
    }

    public void deleteCustomVital(int id) {
        db().delete("CustomVital", "id=?", args(id));
    }

    // *****-------------------------- VitalDiary --------------------------*****

    public ArrayList<Diary> getDiary(String query) {
        return readRows("getDiary", query, null, c -> {
            Diary d = new Diary();
            d.id = integer(c, "id");
            d.uid = integer(c, "uid");
            d.notes = str(c, "notes");
            d.date = str(c, "date");
            d.timestamp = str(c, "timestamp");
            return d;
        });
    }

    public long saveNewDiary(ContentValues values) {
        return db().insert("VitalDiary", null, values);
    }

    // *****-------------------------- Notes --------------------------*****

    /** Restore: appends one note row. */
    public void copyNotes(Notes notes) {
        ContentValues cv = new ContentValues();
        cv.put("notes", notes.notes);
        cv.put("uid", notes.uid);
        cv.put("date", notes.date);
        cv.put("Extra", notes.Extra);
        db().insert("Notes", null, cv);
    }

    public ArrayList<Notes> getNotes(String query) {
        return readRows("getNotes", query, null, c -> {
            Notes n = new Notes();
            n.id = integer(c, "id");
            n.uid = integer(c, "uid");
            n.notes = str(c, "notes");
            n.date = str(c, "date");
            n.Extra = str(c, "Extra");
            return n;
        });
    }

    public void insertNotes(Notes notes) {
        // Same as copyNotes: appends a row with a new id.
        copyNotes(notes);
    }

    // *****-------------------------- Public health card (Insurance, MedicalHistory, Allergies, SurgeryHistory,
    // HealthFacility, Immunization, EmergencyContact, FamilyHistory); the *Shared copies are read with the same
    // methods through the caller's SQL --------------------------*****

    public ArrayList<Insurance> getInsurance(String query) {
        return readRows("getInsurance", query, null, c -> {
            Insurance i = new Insurance();
            i.id = integer(c, "id");
            i.user_id = integer(c, "user_id");
            i.company_name = str(c, "company_name");
            i.member_id = str(c, "member_id");
            i.insured = str(c, "insured");
            i.valid_until = str(c, "valid_until");
            i.telephone = str(c, "telephone");
            i.bin = str(c, "bin");
            i.grp = str(c, "grp");
            return i;
        });
    }

    public void insertInsurance(ContentValues values) {
        db().insert("Insurance", null, values);
    }

    public void updateInsurance(ContentValues values, int id) {
        db().update("Insurance", values, "id=?", args(id));
    }

    public boolean deleteInsurance(int id) {
        return db().delete("Insurance", "id=?", args(id)) > 0;
    }

    public ArrayList<MedicalHistory> getAllMedicalHistory(String query) {
        return readRows("getAllMedicalHistory", query, null, c -> {
            MedicalHistory m = new MedicalHistory();
            m.id = integer(c, "id");
            m.user_id = integer(c, "user_id");
            m.symptom = str(c, "symptom");
            m.year = str(c, "year");
            return m;
        });
    }

    public void insertMedicalHistory(ContentValues values) {
        db().insert("MedicalHistory", null, values);
    }

    public void updateMedicalHistory(int id, ContentValues values) {
        db().update("MedicalHistory", values, "id=?", args(id));
    }

    public boolean deleteMedicalHistory(int id) {
        return db().delete("MedicalHistory", "id=?", args(id)) > 0;
    }

    public ArrayList<Allergies> getAllAllergy(String query) {
        return readRows("getAllAllergy", query, null, c -> {
            Allergies a = new Allergies();
            a.id = integer(c, "id");
            a.user_id = integer(c, "user_id");
            a.allergy = str(c, "allergy");
            a.allergy_type = str(c, "allergy_type");
            a.treatment = str(c, "treatment");
            a.notes = str(c, "notes");
            return a;
        });
    }

    public void insertAllergy(ContentValues values) {
        db().insert("Allergies", null, values);
    }

    public void updateAllergy(int id, ContentValues values) {
        db().update("Allergies", values, "id=?", args(id));
    }

    public boolean deleteAllergy(int id) {
        return db().delete("Allergies", "id=?", args(id)) > 0;
    }

    public ArrayList<SurgeryHistory> getAllSurgery(String query) {
        return readRows("getAllSurgery", query, null, c -> {
            SurgeryHistory s = new SurgeryHistory();
            s.id = integer(c, "id");
            s.user_id = integer(c, "user_id");
            s.date_admission = str(c, "date_admission");
            s.date_released = str(c, "date_released");
            s.surgery = str(c, "surgery");
            s.doctors_name = str(c, "doctors_name");
            // The column is named place, while the field is named where.
            s.where = str(c, "place");
            s.implants = str(c, "implants");
            return s;
        });
    }

    public long insertSurgery(ContentValues values) {
        return db().insert("SurgeryHistory", null, values);
    }

    public void updateSurgery(int id, ContentValues values) {
        db().update("SurgeryHistory", values, "id=?", args(id));
    }

    public boolean deleteSurgery(int id) {
        return db().delete("SurgeryHistory", "id=?", args(id)) > 0;
    }

    public ArrayList<HealthFacility> getAllHealthFacility(String query) {
        return readRows("getAllHealthFacility", query, null, c -> {
            HealthFacility h = new HealthFacility();
            h.id = integer(c, "id");
            h.user_id = integer(c, "user_id");
            h.doctor_id = integer(c, "doctor_id");
            h.surgery_id = integer(c, "surgery_id");
            h.date_admitted = str(c, "date_admitted");
            h.date_discharged = str(c, "date_discharged");
            h.date = str(c, "date");
            h.surgery_name = str(c, "surgery_name");
            h.doctor_name = str(c, "doctor_name");
            h.faclity_name = str(c, "faclity_name");
            h.address = str(c, "address");
            h.phone = str(c, "phone");
            return h;
        });
    }

    public void insertHealthFacility(ContentValues values) {
        db().insert("HealthFacility", null, values);
    }

    public void updateHealthFacility(int id, ContentValues values) {
        db().update("HealthFacility", values, "id=?", args(id));
    }

    public boolean deleteHealthFacility(int id) {
        return db().delete("HealthFacility", "id=?", args(id)) > 0;
    }

    public ArrayList<Immunization> getAllImmunization(String query) {
        return readRows("getAllImmunization", query, null, c -> {
            Immunization i = new Immunization();
            i.id = integer(c, "id");
            i.user_id = integer(c, "user_id");
            i.immunization = str(c, "immunization");
            i.immunization_type = str(c, "immunization_type");
            i.facility_name = str(c, "facility_name");
            i.date = str(c, "date");
            return i;
        });
    }

    public boolean insertImmunization(ContentValues values) {
        return db().insert("Immunization", null, values) != -1;
    }

    public boolean updateImmunization(int id, ContentValues values) {
        return db().update("Immunization", values, "id=?", args(id)) > 0;
    }

    public boolean deleteImmunization(int id) {
        return db().delete("Immunization", "id=?", args(id)) > 0;
    }

    public ArrayList<EmergencyContact> getEmergencyContact(String query) {
        return readRows("getEmergencyContact", query, null, c -> {
            EmergencyContact e = new EmergencyContact();
            e.id = integer(c, "id");
            e.user_id = integer(c, "user_id");
            e.name = str(c, "name");
            e.phone = str(c, "phone");
            e.email = str(c, "email");
            e.relationship = str(c, "relationship");
            e.image_filename = str(c, "image_filename");
            e.image = blob(c, "image");
            return e;
        });
    }

    public void saveEmergencyContact(ContentValues values) {
        db().insert("EmergencyContact", null, values);
    }

    public void updateEmergencyContact(int id, ContentValues values) {
        db().update("EmergencyContact", values, "id=?", args(id));
    }

    public boolean deleteEmergencyContact(int id) {
        return db().delete("EmergencyContact", "id=?", args(id)) > 0;
    }

    public ArrayList<FamilyHistory> getAllFamilyHistory(String query) {
        return readRows("getAllFamilyHistory", query, null, c -> {
            FamilyHistory f = new FamilyHistory();
            f.id = integer(c, "id");
            f.user_id = integer(c, "user_id");
            f.name = str(c, "name");
            f.relationship = str(c, "relationship");
            f.illness = str(c, "illness");
            return f;
        });
    }

    public long saveFamilyHistory(ContentValues values) {
        return db().insert("FamilyHistory", null, values);
    }

    public long updateFamilyHistory(int id, ContentValues values) {
        // Returns the number of rows updated, not an id.
        return db().update("FamilyHistory", values, "id=?", args(id));
    }

    public boolean deleteFamilyHistory(int id) {
        return db().delete("FamilyHistory", "id=?", args(id)) > 0;
    }

    // *****-------------------------- *Shared tables (data received from another user) --------------------------*****

    public long insertMedicineShared(ContentValues values) {
        return db().insert("MedicineShared", null, values);
    }

    public long insertScheduleShared(ContentValues values) {
        return db().insert("ScheduleShared", null, values);
    }

    public long insertVitalsShared(ContentValues values) {
        return db().insert("TestsShared", null, values);
    }

    /** Inserts into the named *Shared table of the public health card. */
    public void insertSharedPHC(String table, ContentValues values) {
        // table names the target as given.
        db().insert(table, null, values);
    }

    public void DeleteAllSharedMedicines() {
        db().delete("MedicineShared", null, null);
    }

    public void DeleteAllSharedSchedule() {
        db().delete("ScheduleShared", null, null);
    }

    public void DeleteAllSharedVitals() {
        db().delete("TestsShared", null, null);
    }

    public void deleteAllSharedPHC() {
        String[] tables = {"InsuranceShared", "UserShared", "MedicalHistoryShared", "SymptomListShared",
                "AllergiesShared", "SurgeryHistoryShared", "HealthFacilityShared", "DoctorSpecialtyShared",
                "ImmunizationShared", "FamilyHistoryShared", "EmergencyContactShared", "DoctorShared"};
        // Unlike deleteAllData, there is no catch per table, so a failure stops the loop and
        // leaves the later tables full.
        for (String table : tables) {
            db().delete(table, null, null);
        }
    }

    // *****-------------------------- ShareSetting --------------------------*****

    public ArrayList<ShareSetting> getShareSettings(String query) {
        return readRows("getShareSettings", query, null, c -> {
            ShareSetting s = new ShareSetting();
            s.id = integer(c, "id");
            s.uid = integer(c, "uid");
            s.email = str(c, "email");
            s.sharer_user_name = str(c, "sharer_user_name");
            s.code = str(c, "code");
            s.date_invited = str(c, "date_invited");
            s.phc_data = integer(c, "phc_data");
            s.summary_data = integer(c, "summary_data");
            s.vitals_data = integer(c, "vitals_data");
            return s;
        });
    }

    public long saveNewShareSetting(ContentValues values) {
        return db().insert("ShareSetting", null, values);
    }

    /** Returns the id of the updated row, or -1 when none was updated. */
    public long updateShareSetting(int id, ContentValues values) {
        // The id when at least one row changed, otherwise -1.
        return db().update("ShareSetting", values, "id=?", args(id)) > 0 ? id : -1;
    }

    public void deleteShareSetting(int id) {
        db().delete("ShareSetting", "id=?", args(id));
    }

    // *****-------------------------- EmailNotification --------------------------*****

    public ArrayList<EmailOptions> getAllEmailNotification(String query) {
        return readRows("getAllEmailNotification", query, null, c -> {
            EmailOptions e = new EmailOptions();
            e.id = integer(c, "id");
            e.email = str(c, "email");
            e.chkboxTime = str(c, "chkboxTime");
            e.chkboxSched = str(c, "chkboxSched");
            e.chkboxVital = str(c, "chkboxVital");
            e.time = str(c, "time");
            e.chkboxMissed = str(c, "chkboxMissed");
            e.chkboxEndOfDayTaken = str(c, "chkboxEndOfDayTaken");
            e.is_sms_enabled = str(c, "is_sms_enabled");
            e.chkboxIncludeAllUsers = str(c, "chkboxIncludeAllUsers");
            e.chkboxIncludeScheduledVitals = str(c, "chkboxIncludeScheduledVitals");
            e.country_code = integer(c, "country_code");
            e.sms_number = str(c, "sms_number");
            return e;
        });
    }

    /** Remote Notifications: updates the row of values' e-mail, or adds one when none has it. */
    public void saveEmailNotification(ContentValues values) {
        // Updates first and inserts only when no row has that e-mail, so this method keeps at most
        // one row per address; values must include email.
        if (db().update("EmailNotification", values, "email=?", new String[]{values.getAsString("email")}) == 0) {
            db().insert("EmailNotification", null, values);
        }
    }

    // *****-------------------------- NotificationLogs --------------------------*****

    public long saveNotificationLogs(ContentValues values) {
        return db().insert("NotificationLogs", null, values);
    }

    /** Updates the log rows matching the caller's where text. */
    public void updateNotifLog(String where, ContentValues values) {
        // Only the values are bound; the where text runs as given.
        db().update("NotificationLogs", values, where, null);
    }

    public boolean is_notification_log_exist(String query) {
        // True when the caller's SQL returns any row.
        return getAnyCount(query) > 0;
    }
}
