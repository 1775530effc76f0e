/*
 * Wraps one private SharedPreferences file named "Wayever" with typed getters and setters for app
 * settings such as reminder days, start page, backup mode, sign-in state and an app-open counter.
 * Callers normally go through getInstance, which keeps one shared object, though the public
 * constructor also works. Every accessor reopens the preferences through getPrefs, and every
 * setter takes its own editor and commits it at once. A key that was never written reads back as
 * the default passed in its getter.
 */
package com.valrivik.googledrive;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationPrefs {
    /**
     * Name of the preferences file on disk; changing it leaves all earlier stored values behind in
     * the old file.
     */
    public static final String PREF_NAME = "Wayever";
    /**
     * These strings are the stored key names; renaming one makes the existing value unreachable,
     * and its getter then returns its default.
     */
    public static final String DROPBOX_ACCESS_TOKEN = "dropbox_access_token";
    public static final String IS_FIRST_TIME_FOR_INTRO = "isFirstTime_for_intro";
    public static final String IS_FIRST_TIME = "isFirstTime";
    public static final String HEADER_COLOR_13 = "headerColor_13";
    public static final String HEADER_COLOR_24 = "headerColor_24";
    public static final String NOTIFICATION_REMINDER_ALL_DAY = "notification_reminder_allDay";
    public static final String NOTIFICATION_REMINDER_STATUS = "notification_reminder_status";
    public static final String NOTIFICATION_REMINDER_TIME = "notification_reminder_time";
    public static final String APPLICATION_OPEN_COUNT = "application_open_count";
    public static final String NOTIFICATION_REMINDER_sat = "notification_reminder_sat";
    public static final String NOTIFICATION_REMINDER_fri = "notification_reminder_fri";
    public static final String NOTIFICATION_REMINDER_thu = "notification_reminder_thu";
    public static final String NOTIFICATION_REMINDER_wed = "notification_reminder_wed";
    public static final String NOTIFICATION_REMINDER_tue = "notification_reminder_tue";
    public static final String NOTIFICATION_REMINDER_mon = "notification_reminder_mon";
    public static final String NOTIFICATION_REMINDER_SUN = "notification_reminder_sun";
    public static final String MONTH_FIRST_DAY_OF_WEEK = "monthFirstDayOfWeek";
    public static final String REPORT_SENT_TO_MAIL = "report_sent_to_email";
    public static final String AUTOBACKUP = "auto_backup";
    public static final String STARTPAGE = "start_page";

    /**
     * These keys are reachable only through the accessors in this class.
     */
    private static final String USER_ID = "userId";
    private static final String DEFAULT_JOB_ID = "job_id";
    private static final String SUMMERY_JOB_ID = "summery_job_id";
    private static final String SIGN_IN_STATUS = "signin_status";
    private static final String SIGN_IN_TIME = "signin_time";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApplicationPrefs prefsT;

    /**
     * Used only to open the preferences file in getPrefs.
     */
    protected Context context;

    public ApplicationPrefs(Context context) {
        this.context = context;
    }


    /**
     * The context passed on the first call is the one kept; later calls with another context
     * return the same instance holding the first one.
     */
    public static ApplicationPrefs getInstance(Context ctx) {
        if (prefsT == null) {
            prefsT = new ApplicationPrefs(ctx);
        }
        return prefsT;
    }

    /**
     * Every reminder getter, for status, all-day and each weekday, defaults to 1 when the key has
     * never been written.
     */
    public int getNRStatus() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_STATUS, 1);
    }

    public void setNRStatus(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_STATUS, value);
        // commit writes synchronously, so the value is on disk when the setter returns.
        prefsEditor.commit();
    }

    public int getNRAllDay() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_ALL_DAY, 1);
    }


    public void setNRAllDay(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_ALL_DAY, value);
        prefsEditor.commit();
    }

    public int getNRSat() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_sat, 1);
    }

    public void setNRSat(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_sat, value);
        prefsEditor.commit();
    }

    public int getNRFri() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_fri, 1);
    }

    public void setNRFri(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_fri, value);
        prefsEditor.commit();
    }

    public int getNRthu() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_thu, 1);
    }

    public void setNRthu(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_thu, value);
        prefsEditor.commit();
    }

    public int getNRWed() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_wed, 1);
    }

    public void setNRWed(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_wed, value);
        prefsEditor.commit();
    }

    public int getNRTue() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_tue, 1);
    }

    public void setNRTue(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_tue, value);
        prefsEditor.commit();
    }

    public int getNRMon() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_mon, 1);
    }

    public void setNRMon(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_mon, value);
        prefsEditor.commit();
    }

    public int getNRSun() {
        return getPrefs().getInt(NOTIFICATION_REMINDER_SUN, 1);
    }

    public void setNRSun(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(NOTIFICATION_REMINDER_SUN, value);
        prefsEditor.commit();
    }

    /**
     * Stored with putLong, so reading this key back must use getLong; getInt on it throws
     * ClassCastException.
     */
    public void setNRTime(long time) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putLong(NOTIFICATION_REMINDER_TIME, time);
        prefsEditor.commit();
    }

    /**
     * Defaults to 1 when the user has never chosen a first day of week.
     */
    public int getMonthFirsDayOfWeek() {
        return getPrefs().getInt(MONTH_FIRST_DAY_OF_WEEK, 1);
    }

    public void setMonthFirstDayOfWeek(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(MONTH_FIRST_DAY_OF_WEEK, value);
        prefsEditor.commit();
    }

    public int getAutoBackupType() {
        // Unset auto-backup mode reads as 0.
        return getPrefs().getInt(AUTOBACKUP, 0);
    }

    public void setAutobackup(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(AUTOBACKUP, value);
        prefsEditor.commit();
    }

    public int getStartPage() {
        return getPrefs().getInt(STARTPAGE, 0);
    }

    public void setStartPage(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(STARTPAGE, value);
        prefsEditor.commit();
    }

    public void setUserId(String value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(USER_ID, value);
        prefsEditor.commit();
    }

    public String getUserId() {
        // Returns null until a user id is stored, and again after clearUser.
        return getPrefs().getString(USER_ID, null);
    }

    public void setDefaultJobId(String id) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(DEFAULT_JOB_ID, id);
        prefsEditor.commit();
    }

    public String getDefaultJobId() {
        // Unset default job id reads as an empty string, while the summary job id below defaults
        // to "-2", so the two need different checks for "not set".
        return getPrefs().getString(DEFAULT_JOB_ID, "");
    }

    public void setSummeryJobId(String id) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(SUMMERY_JOB_ID, id);
        prefsEditor.commit();
    }

    public String getSummeryJobId() {
        return getPrefs().getString(SUMMERY_JOB_ID, "-2");
    }

    public void setReportSentToMail(String id) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(REPORT_SENT_TO_MAIL, id);
        prefsEditor.commit();
    }

    public String getReportSentToMail() {
        return getPrefs().getString(REPORT_SENT_TO_MAIL, "");
    }

    public void setDropboxAccessToken(String token) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(DROPBOX_ACCESS_TOKEN, token);
        prefsEditor.commit();
    }

    public String getDropboxAccessToken() {
        return getPrefs().getString(DROPBOX_ACCESS_TOKEN, "");
    }

    public void setSignInStatus(boolean status) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putBoolean(SIGN_IN_STATUS, status);
        prefsEditor.commit();
    }

    public boolean getSignInStatus() {
        // Signed-out is the default; the sign-in time likewise reads 0 until set.
        return getPrefs().getBoolean(SIGN_IN_STATUS, false);
    }

    public void setSignInTime(long timestamp) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putLong(SIGN_IN_TIME, timestamp);
        prefsEditor.commit();
    }

    public long getSignInTime() {
        return getPrefs().getLong(SIGN_IN_TIME, 0L);
    }


    public void setIsFirstTime(boolean status) {

        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putBoolean(IS_FIRST_TIME, status);
        prefsEditor.commit();
    }

    public boolean getIsFistTime() {
        // Reads true until setIsFirstTime(false) is called, so a fresh install or a clear() counts
        // as a first run; the intro flag below works the same way.
        return getPrefs().getBoolean(IS_FIRST_TIME, true);
    }

    public void setIsFirstTimeForIntro(boolean status) {

        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putBoolean(IS_FIRST_TIME_FOR_INTRO, status);
        prefsEditor.commit();
    }

    public boolean getIsFistTimeForIntro() {
        return getPrefs().getBoolean(IS_FIRST_TIME_FOR_INTRO, true);
    }

    public void setHeader13(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(HEADER_COLOR_13, value);
        prefsEditor.commit();
    }

    public void setHeader24(int value) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(HEADER_COLOR_24, value);
        prefsEditor.commit();
    }

    /**
     * Reads 0 when never written; stopApplicationOpenCount stores -1 instead.
     */
    public int getApplicationOpenCount() {
        return getPrefs().getInt(APPLICATION_OPEN_COUNT, 0);
    }

    public void addApplicationOpenCount() {

        // Read and write use separate calls, so the increment is not atomic across threads.
        // Example: a stored 4 becomes 5; after stopApplicationOpenCount the stored -1 becomes 0,
        // so the -1 marker lasts only until the next add.
        int currentCount = getPrefs().getInt(APPLICATION_OPEN_COUNT, 0);
        currentCount = currentCount + 1;

        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(APPLICATION_OPEN_COUNT, currentCount);
        prefsEditor.commit();
    }

    public void reSetApplicationOpenCount() {

        // Writes an explicit 0, which reads the same as a never-written counter.
        int currentCount = 0;

        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(APPLICATION_OPEN_COUNT, currentCount);
        prefsEditor.commit();
    }

    public void stopApplicationOpenCount() {

        // -1 sits outside the range addApplicationOpenCount produces from 0 upward, which keeps it
        // apart from any real count.
        int currentCount = -1;

        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putInt(APPLICATION_OPEN_COUNT, currentCount);
        prefsEditor.commit();
    }




    /**
     * SharedPreferences treats putString with null as removing the key, so getUserId falls back to
     * its null default.
     */
    public void clearUser() {
        setUserId(null);
    }

    public void clear() {
        // Removes every key in this file, so all getters return their defaults afterwards, for
        // example both first-time flags read true and the open count reads 0.
        getPrefsEditor().clear().commit();
    }

    protected SharedPreferences getPrefs() {
        // Looked up on every call, always in MODE_PRIVATE, so no SharedPreferences reference is
        // cached here.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor getPrefsEditor() {
        // Each call makes a new editor, so a setter must keep one editor in a local variable and
        // commit that same editor; edits made on a different editor would not be written.
        return getPrefs().edit();
    }
}
