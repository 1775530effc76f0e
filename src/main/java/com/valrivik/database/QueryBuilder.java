/*
 * Builds SQL text for the Schedule, Medicine, Test, Notes, User, Config and DefineMealTime tables;
 * every method only returns a string and runs nothing. Most per-user methods branch on
 * ConfigSetting.user_name. When it equals "ALl Users", ignoring case, the uid filter is dropped so
 * rows of every user come back; otherwise rows are limited to the given uid. Status 'P' marks
 * pending doses and 'T' taken doses. Arguments are pasted into the SQL as they are, so date and
 * timestamp strings must already match the stored format exactly.
 */
package com.valrivik.database;

import com.valrivik.ConfigSetting;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;

public class QueryBuilder {

    /**
     * Returns every schedule row of one user, with no date or status filter; uid 3 gives "Select *
     * from Schedule WHERE uid=3".
     */
    public static String getSheduleId(int uid) {
        return "Select * from Schedule " + "WHERE uid=" + uid;
    }

    public static String getSheduleIdMedicine(int mid) {
        return "Select * from Schedule " + "WHERE mid=" + mid;
    }

    /**
     * Ignores both uid and ConfigSetting.user_name and always returns the pending rows of every
     * user for the date, leaving out rows whose time is 'No Schedule', earliest timestamp first.
     */
    public static String getScheduleTodayQueryAllUsers(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());

        return "Select * from Schedule "

                + "WHERE date=" + "'" + todaysDate + "'" + " AND status='P'"
                + " AND time != 'No Schedule'"
                + " ORDER BY timestamp ASC ";
    }

    public static String getScheduleTodayQuery(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        // equalsIgnoreCase also matches "all users"; user_name must be non-null here, or the call
        // throws NullPointerException before any SQL is built.
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Schedule "
                    + "WHERE date=" + "'" + todaysDate + "'" + " AND status='P' AND time != 'No Schedule'" + " ORDER BY timestamp ASC ";
        } else {
            return "Select * from Schedule "

                    + "WHERE date=" + "'" + todaysDate + "'" + " AND status='P' AND time != 'No Schedule' AND uid=" + uid
                    + " ORDER BY timestamp ASC ";
        }
    }

    /**
     * Taken rows of every user for the date, ordered by when they were taken rather than when they
     * were planned.
     */
    public static String getTakenTodayQueryAllUsers(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());

        return "Select * from Schedule "

                + "WHERE (date=" + "'" + todaysDate + "'" + ") AND status='T' ORDER BY taken_timestamp ASC";
    }

    public static String getTakenTodayQuery(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Schedule "

                    + "WHERE (date=" + "'" + todaysDate + "'" + ") AND status='T' ORDER BY taken_timestamp ASC";
        } else {
            return "Select * from Schedule "

                    + "WHERE (date=" + "'" + todaysDate + "'" + ") AND status='T' AND uid=" + uid
                    + " ORDER BY taken_timestamp ASC";
        }
    }


    /**
     * The >= compares against the given text, so the argument must use the same timestamp format
     * as the stored column; rows of any user and any date at or after it are returned.
     */
    public static String getPendingSchedule(String timestamp) {
        return "Select * from Schedule "
                + "WHERE timestamp >=" + "'" + timestamp + "'" + " AND status='P'";

    }

    /**
     * Returns every row on the date whatever its status; the status argument does not reach the
     * SQL.
     */
    public static String getCalendar(int uid, String date, String status) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Schedule "
                    + "WHERE date =" + "'" + date + "'";
        } else {
            return "Select * from Schedule "
                    + "WHERE date =" + "'" + date + "'" + " AND uid=" + uid;
        }


    }


    /**
     * The status text goes straight into the filter, so 'P' yields pending rows and 'T' taken rows
     * for that date.
     */
    public static String getCalendarViewDailySchedule(int uid, String date, String todaysDate, String status) {
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Schedule "
                    + "WHERE date =" + "'" + date + "'" + " AND status='" + status + "' "
                    + " ORDER BY timestamp ASC";

        } else {
            return "Select * from Schedule "
                    + "WHERE date =" + "'" + date + "'" + " AND uid=" + uid + " AND status='" + status + "' "
                    + " ORDER BY timestamp ASC";
        }
    }

    /**
     * Yields one row per medicine, with count holding the total dose_qty of its taken rows; two
     * taken rows for mid 5 with dose_qty 1 and 2 give count 3.
     */
    public static String getCalendarTakenList(int uid, String date, String todaysDate) {
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select *,sum(dose_qty) as count from Schedule "
                    + "WHERE date =" + "'" + date + "'" + " AND status='T'" + " GROUP BY mid " +
                    " ORDER BY timestamp ASC";

        } else {

            return "Select *,sum(dose_qty) as count from Schedule "
                    + "WHERE date =" + "'" + date + "'" + " AND uid= " + uid
                    + " AND status='T'" + " GROUP BY mid " + " ORDER BY timestamp ASC";
        }

    }

    /**
     * Same as getScheduleTodayQuery except that rows whose time is 'No Schedule' are kept.
     */
    public static String getViewDailySched(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Schedule "
                    + "WHERE (date=" + "'" + todaysDate + "'" + ") AND status='P' ORDER BY timestamp ASC";

        } else {
            return "Select * from Schedule "
                    + "WHERE (date=" + "'" + todaysDate + "'" + ") AND status='P' AND uid=" + uid + " ORDER BY timestamp ASC";
        }
    }

    /**
     * Produces exactly the same SQL as getTakenTodayQuery for the same arguments.
     */
    public static String getAddEdit(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Schedule "
                    + "WHERE (date=" + "'" + todaysDate + "'" + ") AND status='T' ORDER BY taken_timestamp ASC";

        } else {
            return "Select * from Schedule "
                    + "WHERE (date=" + "'" + todaysDate + "'" + ") AND status='T' AND uid=" + uid + " ORDER BY taken_timestamp ASC";
        }
    }

    /**
     * Joins each schedule row to its medicine to add M.name. S.uid!=0 drops rows with uid 0 even
     * in all-users mode. Rows are ordered by planned time, then taken time, then medicine name.
     */
    public static String getSummaryToday(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "select S.* ,M.name from Medicine M " +
                    " ,Schedule S where S.date='" + todaysDate + "' AND " +
                    " M.id=S.mid AND S.uid!=0 ORDER BY " +
                    "S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
        } else {


            return "select S.* ,M.name from Medicine M " +
                    " ,Schedule S where S.date='" + todaysDate + "' AND S.uid=" + uid +
                    " AND M.id=S.mid AND S.uid!=0 ORDER BY " +
                    "S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
        }
    }

    /**
     * DateUtil.addDay(1, ...) moves the date one day forward before it is quoted; the rest mirrors
     * getSummaryToday.
     */
    public static String getSummaryTomorrow(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());

        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "select S.* ,M.name from Medicine M " +
                    " ,Schedule S where S.date='" + DateUtil.addDay(1, todaysDate) + "' AND " +
                    " M.id=S.mid AND S.uid!=0 ORDER BY " +
                    "S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
        } else {
            return "select S.* ,M.name from Medicine M " +
                    " ,Schedule S where S.date='" + DateUtil.addDay(1, todaysDate) + "' AND S.uid=" + uid +
                    " AND M.id=S.mid AND S.uid!=0 ORDER BY " +
                    "S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
        }
    }

    /**
     * BETWEEN includes both ends, so the window covers eight dates: seven days back through
     * todaysDate. All users and all statuses are included.
     */
    public static String fixDuplicateSchedsQuery(String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtil.getDateFormat());

        return "Select * from Schedule WHERE date BETWEEN "
                + "'" + DateUtil.addDay(-7, todaysDate) + "' AND " + "'" + todaysDate + "'";
    }

    /**
     * Same as getSummaryToday, but for the day before todaysDate.
     */
    public static String getSummaryYesterday(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "select S.* ,M.name from Medicine M " +
                    " ,Schedule S where S.date='" + DateUtil.addDay(-1, todaysDate) + "' AND " +
                    " M.id=S.mid AND S.uid!=0 ORDER BY " +
                    "S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
        } else {
            return "select S.* ,M.name from Medicine M " +
                    " ,Schedule S where S.date='" + DateUtil.addDay(-1, todaysDate) + "' AND S.uid=" + uid +
                    " AND M.id=S.mid AND S.uid!=0 ORDER BY " +
                    "S.timestamp ASC,S.taken_timestamp ASC, M.name ASC";
        }

    }

    /**
     * Unlike the other uid filters, this one quotes the uid, so uid 3 gives WHERE uid='3'.
     */
    public static String getSummaryQty(int uid) {

        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Schedule";
        } else {
            return "Select * from Schedule " + "WHERE uid='" + uid + "'";
        }
    }


    /**
     * Only the all-users branch sorts, newest id first; the per-user branch leaves order to the
     * database.
     */
    public static String getSummaryTest(int uid) {

        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Test ORDER BY id DESC";
        } else {
            return "Select * from Test " + "WHERE uid=" + uid;
        }
    }

    /**
     * The per-user branch hides medicines whose Extra is 'D', but the all-users branch returns
     * them too. UPPER(name) makes the sort ignore case.
     */
    public static String getChooseAnother(int uid, String todaysDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getDateFormat());
        if (ConfigSetting.user_name.equalsIgnoreCase("ALl Users")) {
            return "Select * from Medicine ORDER BY UPPER(name)";
        } else {
            return "Select * from Medicine " + "WHERE uid=" + uid
                    + " AND " + "Extra !='D'" + " ORDER BY UPPER(name)";
        }
    }

    /**
     * The user comes from ConfigSetting.id, not from a parameter, so the result follows whichever
     * user is current when this is called; the id is quoted like the date.
     */
    public static String notes_query(String current_date) {
        return "Select * from Notes " + "WHERE date=" + "'" + current_date
                + "'" + " AND uid=" + "'" + ConfigSetting.id + "'";

    }

    /**
     * Matches one medicine at one exact timestamp string, across all users and statuses.
     */
    public static String getScheduleRecordPresent(int medicine, String scheduleTime) {
        return "Select * from Schedule where mid=" + medicine + " and timestamp='" + scheduleTime + "'";
    }

    public static String define_meal_time_query() {
        return "SELECT * FROM DefineMealTime";
    }

    public static String getAllMedicine() {
        return "Select * from Medicine";
    }

    public static String getAllUsers() {
        return "Select * from User";
    }

    /**
     * Selects full rows rather than COUNT(*), giving the same SQL as getAllMedicine.
     */
    public static String getMedicineCount() {
        return "Select * from Medicine";
    }

    /**
     * Selects full rows rather than COUNT(*), so the number of schedule rows is the size of the
     * result.
     */
    public static String getSheduleCount() {
        return "Select * from Schedule";
    }

    public static String setting_query() {
        return "SELECT * FROM Config";
    }

}
