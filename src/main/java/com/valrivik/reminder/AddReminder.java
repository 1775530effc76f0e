/*
 * Arms and cancels AlarmManager broadcasts for medication schedules and builds the reminder
 * notification they lead to. scheduleNotification reads a Schedule row and arms a
 * NotificationPublisher alarm at its timestamp (request code = schedule id), a
 * MissedSchedEmailPublisher alarm one hour later (code id * 2) and, per the "MST" snooze
 * preferences, NotificationSnoozePublisher alarms at interval steps (codes id * 3 upward, action
 * "snooze_" + id). The cancel methods rebuild intents with the same class, request code and
 * action, because those, not the extras, decide which PendingIntent AlarmManager.cancel reaches.
 * getTime moves an instant back one calendar month before formatting, and getNotification and the
 * snooze-only path compare dates through it.
 */
package com.valrivik.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valrivik.ConfigSetting;
import com.valrivik.EndSchedEmailPublisher;
import com.valrivik.MainActivity;
import com.valrivik.MissedSchedEmailPublisher;
import com.valrivik.NotificationPublisher;
import com.valrivik.NotificationSnoozePublisher;
import com.valrivik.R;
import com.valrivik.UpdateNotificationPublisher;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.EmailOptions;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.UserList;
import com.valrivik.refreshNotificationSchedule;
import com.valrivik.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Keeps no state of its own. Every method but newNotification is static, and each opens its own
 * DataHelper when it needs the database.
 */
public class AddReminder {


    /**
     * Arms the full set of alarms for one Schedule row: the main alarm, the missed-dose email
     * alarm, the end-email setup, a NotificationLogs row and the snooze alarms, in that order. The
     * alarm time comes from the row's stored timestamp, not from the arguments. Any exception is
     * caught at the end, so a failure partway leaves the alarms already armed in place.
     */
    public static void scheduleNotification(Notification notification, long delay, long schedule_id, Context context) {

//------------------CHECK IF THE SCHEDULE CAN STILL BE SCHEDULED ---------------------------------------------------------
        try {
            DataHelper db = new DataHelper(context);

            long uid = db.getUserIdFromTblSchedule(schedule_id);
            ArrayList<UserList> userList = db.getAllUserById((int) uid);
            // Scheduling goes ahead when the user has notification "on" or isActive "T"; either
            // one is enough. With no user row, notifyUser stays false and the schedule's alarms
            // are cancelled.
            boolean notifyUser = false;
            if (userList.size() > 0) {
                if (userList.get(0).notification != null) {
                    if (userList.get(0).notification.equalsIgnoreCase("on")) {
                        notifyUser = true;
                    }
                }
                if (userList.get(0).isActive != null) {
                    if (userList.get(0).isActive.equalsIgnoreCase("T")) {
                        notifyUser = true;
                    }
                }
            }

            //------- IF THE USER IS NOT ACTIVE/NOTIFY IS OFF, THEN DON'T SCHEDULE ------------
            if (!notifyUser) {
                // Removes the main, missed-email and snooze alarms for this id, so a user who
                // fails the check is left with none of them.
                cancel(schedule_id, context);
            } else {


                // An empty result makes get(0) below throw. The outer catch absorbs it and nothing
                // is armed.
                ArrayList<ScheduledMeds> scheduledMeds = db.getScheduleOnlyByQuery("Select * from Schedule where id=" + schedule_id);
                long triggerMilliseconds = 0;
                //SETUP THE ALARM FOR FIRST NOTIFICATION (The Real Notification)
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The stored timestamp must match "yyyy-MM-dd HH:mm:ss" and is read in the
                // device's time zone. A string that fails to parse leaves 0, which the check below
                // treats as nothing to arm.
                try {
                    Date mDate = sdf.parse(scheduledMeds.get(0).timestamp);
                    triggerMilliseconds = mDate.getTime();


                } catch (ParseException e) {
                    triggerMilliseconds = 0;
                    e.printStackTrace();
                }
                // Everything from here on sits inside this check: the main alarm, the missed-email
                // alarm, the log row and the snoozes. So an unparsable timestamp arms none of
                // them.
                if (triggerMilliseconds > 0) {

                    // The schedule id, truncated to int, is the main alarm's request code.
                    // Re-arming the same id updates the existing PendingIntent's extras and
                    // moves the time.
                    int requestCode = (int) schedule_id;

                    // Mode 0 is MODE_PRIVATE. The same "MST" file supplies the snooze and sound
                    // settings read elsewhere in this class.
                    SharedPreferences settings = context.getSharedPreferences("MST", 0);

                    Intent notificationIntent = new Intent(context, NotificationPublisher.class);
                    notificationIntent.putExtra(NotificationPublisher.MILLISECONDS, triggerMilliseconds);
                    notificationIntent.putExtra(NotificationPublisher.SCHEDULE_ID, requestCode);
                    // isSnooze 0 marks the main alarm; scheduleNotificationSnoozeOnly puts 1 here
                    // instead.
                    notificationIntent.putExtra(NotificationPublisher.isSnooze, 0);

                    PendingIntent pendingIntentSchedule = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    if (alarmManager != null) {
                        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the
                        // device. setExactAndAllowWhileIdle fires even in Doze, and a time already
                        // past fires promptly.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMilliseconds, pendingIntentSchedule);
                    }

                    Log.d("Check Data", "Milli: " + String.valueOf(triggerMilliseconds) + " " + "timestamp: " + scheduledMeds.get(0).timestamp + " " + "req_code: " + requestCode);

//-----------------------------------------FOR MISSED SCHEDULE EMAIL --------------------------------

            long triggerMillisecondsForMissedSchedEmail = triggerMilliseconds + (1000 * 60 * 60);
            // The email alarm is set 3,600,000 ms (one hour) after the main alarm, for example
            // 09:00 for an 08:00 dose.
            Intent notificationIntentMissedSchedEmail = new Intent(context, MissedSchedEmailPublisher.class);
            notificationIntentMissedSchedEmail.putExtra(MissedSchedEmailPublisher.NOTIFICATION_ID, requestCode);
            // Code id * 2 (14 for schedule 7) keeps this apart from the main alarm's code.
            // cancelMissedSchedEmail rebuilds the same class and code. Without FLAG_UPDATE_CURRENT
            // an existing PendingIntent keeps its extras, but they hold the same id anyway.
            PendingIntent pendingIntentScheduleMissedSchedEmail = PendingIntent.getBroadcast(context, requestCode*2, notificationIntentMissedSchedEmail, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManagerMissedSchedEmail = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (alarmManagerMissedSchedEmail != null) {
                alarmManagerMissedSchedEmail.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillisecondsForMissedSchedEmail, pendingIntentScheduleMissedSchedEmail);
            }

//-----------------------------------------FOR EMAIL ANALYTICS REPORT SCHEDULE NOTIFICATION --------------------------------

                    db.setupEndEmailScheduleNotification();

//-----------------------------------------FOR NOTIFICATION LOGS TO BE USED IN EMAIL REPORT ANALYTICS --------------------------------

                    ArrayList<ScheduledMeds> sched = db.getScheduleOnlyByQuery("Select * from Schedule where id = "+schedule_id);
                    // The row is written only when is_notification_log_exist reports none for this
                    // mid and timestamp. Re-arming the same schedule therefore adds no second log
                    // row.
                    if (sched.size() > 0){
                        if (!db.is_notification_log_exist("SELECT * from NotificationLogs where mid="+sched.get(0).mid+" AND timestamp ='"+sched.get(0).timestamp+"'")){
                            ContentValues cvNotificationLog = new ContentValues();
                            // The column gets the literal "0", not this schedule's id.
                            cvNotificationLog.put("schedule_id","0");
                            cvNotificationLog.put("mid",sched.get(0).mid);
                            cvNotificationLog.put("timestamp",sched.get(0).timestamp);
                            cvNotificationLog.put("date",sched.get(0).date);
                            cvNotificationLog.put("time",sched.get(0).time);
                            cvNotificationLog.put("medicine_name",sched.get(0).medicine.name);
                            cvNotificationLog.put("is_alarm_triggered", "NOT YET");
                            cvNotificationLog.put("is_email_sent", "NOT YET");
                            cvNotificationLog.put("scheduled_times", db.getMedsScheduledTimes(sched.get(0).medicine.id));
                            // Records the email recipients and their ON/OFF flags as they stand
                            // when the alarm is armed, in the string form listEmailNotification
                            // builds.
                            cvNotificationLog.put("email_and_option", AddReminder.listEmailNotification(context));
                            cvNotificationLog.put("email_notification_setting", "SCHEDULED");
                            cvNotificationLog.put("time_received", "--:--:--");

                            db.saveNotificationLogs(cvNotificationLog);
                        }
                    }
//-----------------------------------------SNOOZE NOTIFICATION OPTION --------------------------------

                    String snooze_setting = settings.getString("snooze_setting", "on");
                    // Missing preferences give snooze on, a 15-minute interval and 3 repeats.
                    String snooze_interval = settings.getString("snooze_interval", "15");
                    String snooze_repeat = settings.getString("snooze_repeat", "3");

                    if (snooze_setting.equalsIgnoreCase("on")) {
                        // A non-numeric value throws NumberFormatException into the outer catch.
                        // The main alarm, the email alarm and the log row stay set, but no snooze
                        // is armed.
                        int maxRepeatNotif = Integer.parseInt(snooze_repeat);
                        int snoozeMinutes = Integer.parseInt(snooze_interval);
                        // _millisec keeps the original trigger time for the extras, while
                        // triggerMilliseconds advances one interval per pass.
                        long _millisec = triggerMilliseconds;
                        if (maxRepeatNotif > 0) {

                            // Starting at 2 and incrementing before use gives codes id * 3 up to
                            // id * (repeat + 2). For schedule 7 with 3 repeats that is 21, 28 and
                            // 35, the range cancelScheduledSnooze and cancelSnooze rebuild.
                            int snoozeCount = 2;
                            //SETUP THE ALARM FOR THE SNOOZE NOTIFICATIONS
                            for (int ctSnooze = 0; ctSnooze < maxRepeatNotif; ctSnooze++) {
                                snoozeCount++;
                                // The step is computed in int. For a trigger T with 15 minutes and
                                // 3 repeats, the passes fire at T+15, T+30 and T+45 minutes.
                                triggerMilliseconds += (snoozeMinutes * 60 * 1000);
                                Random r = new Random();
                                int randomNumber = r.nextInt(1000000);

                                Intent notificationIntent2 = new Intent(context, NotificationSnoozePublisher.class);
                                notificationIntent2.putExtra(NotificationSnoozePublisher.MILLISECONDS, _millisec);
                                notificationIntent2.putExtra(NotificationSnoozePublisher.SCHEDULE_ID, requestCode);
                                // The action keeps different schedules' snoozes apart when their
                                // codes coincide. For example, 6 * 4 and 8 * 3 are both 24, but
                                // the actions differ.
                                notificationIntent2.setAction("snooze_" + requestCode);

                                PendingIntent pendingIntentSchedule2 = PendingIntent.getBroadcast(context, requestCode * snoozeCount, notificationIntent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                                if (alarmManager2 != null) {
                                    alarmManager2.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMilliseconds, pendingIntentSchedule2);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches everything, including the empty-row and parse cases above. A failure after
            // partial arming leaves those earlier alarms set.
            e.printStackTrace();
        }


    }


    /**
     * Re-arms only the snooze alarms for a schedule, under the same user check as
     * scheduleNotification. Each pass is gated on a time counted from now plus delay: it must fall
     * on today's shifted date and pass the showCurrentTimeConversion check. Each armed alarm still
     * fires at the stored time plus (pass + 1) intervals. It uses the same class, action and codes
     * (id * 3 upward) as scheduleNotification's snoozes, so it cancels and replaces through the
     * same paths.
     */
    public static void scheduleNotificationSnoozeOnly(Notification notification, long delay, long schedule_id, Context context) {

//------------------CHECK IF THE SCHEDULE CAN STILL BE SCHEDULED ---------------------------------------------------------
        try {

            DataHelper db = new DataHelper(context);

            long uid = db.getUserIdFromTblSchedule(schedule_id);
            ArrayList<UserList> userList = db.getAllUserById((int) uid);
            boolean notifyUser = false;
            if (userList.size() > 0) {
                if (userList.get(0).notification != null) {
                    if (userList.get(0).notification.equalsIgnoreCase("on")) {
                        notifyUser = true;
                    }
                }
                if (userList.get(0).isActive != null) {
                    if (userList.get(0).isActive.equalsIgnoreCase("T")) {
                        notifyUser = true;
                    }
                }
            }

            //------- IF THE USER IS NOT ACTIVE/NOTIFY IS OFF, THEN DON'T SCHEDULE ------------
            if (!notifyUser) {
                cancel(schedule_id, context);
            } else {
                int requestCode = (int) schedule_id;
                ArrayList<ScheduledMeds> scheduledMeds = db.getScheduleOnlyByQuery("Select * from Schedule where id=" + schedule_id);
                long triggerMilliseconds = 0;
                //SETUP THE ALARM FOR FIRST NOTIFICATION (The Real Notification)
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {

                    // Same parse as scheduleNotification: a failure leaves 0 and skips all
                    // snoozes, and an empty row throws into the outer catch.
                    Date mDate = sdf.parse(scheduledMeds.get(0).timestamp);
                    triggerMilliseconds = mDate.getTime();

                } catch (ParseException e) {
                    triggerMilliseconds = 0;
                    e.printStackTrace();
                }
                Log.d("InMillisec Snooze", String.valueOf(triggerMilliseconds));
                if (triggerMilliseconds > 0) {
                    int uniqueRequestCode = (int) triggerMilliseconds;
                    Intent notificationIntent = new Intent(context, NotificationPublisher.class);
                    notificationIntent.putExtra(NotificationPublisher.MILLISECONDS, triggerMilliseconds);
                    notificationIntent.putExtra(NotificationPublisher.SCHEDULE_ID, requestCode);
                    notificationIntent.putExtra(NotificationPublisher.isSnooze, 1);

                    PendingIntent pendingIntentSchedule = PendingIntent.getBroadcast(context, uniqueRequestCode, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


                    SharedPreferences settings = context.getSharedPreferences("MST", 0);
                    String snooze_setting = settings.getString("snooze_setting", "on");
                    String snooze_interval = settings.getString("snooze_interval", "15");
                    String snooze_repeat = settings.getString("snooze_repeat", "3");

                    if (snooze_setting.equalsIgnoreCase("on")) {
                        // A non-numeric preference throws into the outer catch before any snooze
                        // is armed.
                        int snoozeAlarmMaxCount_Repeat = Integer.parseInt(snooze_repeat);
                        int snoozeAlarmMinutes = Integer.parseInt(snooze_interval);
                        if (snoozeAlarmMaxCount_Repeat > 0) {
                            // _millisec starts at the stored time and advances each pass, armed or
                            // not. Pass k's alarm therefore lands at T + (k+1) intervals even when
                            // an earlier pass was skipped.
                            long _millisec = triggerMilliseconds;
                            for (int ctSnooze = 0; ctSnooze < snoozeAlarmMaxCount_Repeat; ctSnooze++) {
                                // the first snooze counts from now, the next ones from the last scheduled snooze
                                long elapsedMilli;
                                if (ctSnooze == 0) {
                                    elapsedMilli = System.currentTimeMillis() + delay + (snoozeAlarmMinutes * 60 * 1000);
                                } else {
                                    // Later passes add the interval to delay. delay holds the
                                    // previous armed pass's elapsedMilli, or the caller's value if
                                    // no pass has been armed yet. With delay 0 and 15 minutes,
                                    // pass 0 gives now+15 min, and once armed, pass 1 gives now+30
                                    // min.
                                    elapsedMilli = delay + (snoozeAlarmMinutes * 60 * 1000);
                                }
                                _millisec += (snoozeAlarmMinutes * 60 * 1000);
                                Calendar cal = Calendar.getInstance();
                                cal.add(Calendar.MONTH, -1);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String month_ago = simpleDateFormat.format(cal.getTime());
                                String elapsedDate = getTime(elapsedMilli, "yyyy-MM-dd");
                                boolean continueLOOP = false;
                                // Both strings are shifted back one month: month_ago directly and
                                // elapsedDate through getTime. Equal strings mean elapsedMilli
                                // falls on today's date, for most days. At 23:50 with a 15-minute
                                // interval, pass 0 lands at 00:05 the next day and is skipped.
                                if (elapsedDate.compareTo(month_ago) == 0) {
                                    continueLOOP = true;
                                }

                                if (continueLOOP) {
                                    Random r = new Random();
                                    int randomNumber = r.nextInt(1000000);

                                    String datetimeStr = "";
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat formattor = new SimpleDateFormat(DateUtil.getTimeStampFormat());
                                    calendar.add(Calendar.MONTH, -1);
                                    datetimeStr = formattor.format(calendar.getTime());
                                    long diffTime = 1;
                                    // datetimeStr is now minus one month in the DateUtil timestamp
                                    // format. A pass is armed only when elapsedMilli exceeds what
                                    // showCurrentTimeConversion returns for it.
                                    diffTime = elapsedMilli - db.showCurrentTimeConversion(datetimeStr);

                                    if (diffTime > 0) {
                                        Intent notificationIntent2 = new Intent(context, NotificationSnoozePublisher.class);
                                        // MILLISECONDS carries the stored schedule time, as
                                        // scheduleNotification's snoozes carry the original
                                        // trigger.
                                        notificationIntent2.putExtra(NotificationSnoozePublisher.MILLISECONDS, triggerMilliseconds);
                                        notificationIntent2.putExtra(NotificationSnoozePublisher.SCHEDULE_ID, requestCode);
                                        notificationIntent2.setAction("snooze_" + requestCode);

                                        // Each pass uses its own request code, requestCode * 3 and
                                        // up, with the same class and action as
                                        // scheduleNotification's snoozes, so a pass replaces that
                                        // method's snooze at the same position.
                                        PendingIntent pendingIntentSchedule2 = PendingIntent.getBroadcast(context, requestCode * (ctSnooze + 3), notificationIntent2, PendingIntent.FLAG_IMMUTABLE);
                                        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                        // The alarm fires at _millisec, the stored time plus
                                        // intervals. elapsedMilli only decides whether this pass
                                        // is armed.
                                        alarmManager2.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, _millisec, pendingIntentSchedule2);
                                        // Chains the next pass to this one, so pass k+1 is
                                        // measured one interval after pass k's elapsedMilli.
                                        delay = elapsedMilli;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins every EmailNotification row as "email|ON, " or "email|OFF, ". For example, two rows
     * with chkboxSched "true" and "false" give "first|ON, second|OFF, ", ending in a separator. An
     * empty table returns "". A null chkboxSched throws to the caller, which inside
     * scheduleNotification lands in its outer catch.
     */
    public static String listEmailNotification(Context context){
        DataHelper db = new DataHelper(context);
        ArrayList<EmailOptions> emailOpts = db.getAllEmailNotification("Select * from EmailNotification");
        String emailList = "";
        for (int i = 0; i < emailOpts.size(); i++) {
            EmailOptions e = emailOpts.get(i);
            emailList += e.email;
            if (e.chkboxSched.equalsIgnoreCase("true")){
                emailList += "|ON, ";
            } else{
                emailList += "|OFF, ";
            }
        }
        return emailList;
    }//end function listEmailNotification



    /**
     * Cancels the snooze alarms scheduleNotification armed (NotificationSnoozePublisher, action
     * "snooze_" + id) at codes schedule_id * 3 through * 7, e.g. 21 to 49 for schedule 7, enough
     * for the most repeats (5). pendingIntent.cancel() also voids each PendingIntent. The first
     * exception skips the remaining codes.
     */
    public static void cancelSnooze(long schedule_id, Context context) {
        for (int ctRepeat = 0; ctRepeat < 5; ctRepeat++) {
            try {
                // schedule_id is cast to int before the multiply, so the product is int arithmetic
                // widened to long and then cast back for getBroadcast.
                long requestCodeIdentifier = (int) schedule_id * (ctRepeat + 3);

                AlarmManager manager = null;
                PendingIntent pendingIntent = null;

                Intent notificationIntent = new Intent(context, NotificationSnoozePublisher.class);
                notificationIntent.setAction("snooze_" + (int) schedule_id);

                manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                pendingIntent = PendingIntent.getBroadcast(context, (int) requestCodeIdentifier, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                manager.cancel(pendingIntent);
                pendingIntent.cancel();


            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Cancels the main alarm for this schedule, then its missed-email alarm, then its snoozes. An
     * exception in the first step skips the other two. NotificationLogs rows and the end-email
     * alarm are left as they are.
     */
    public static void cancel(long schedule_id, Context context) {
        try {

            AlarmManager manager = null;
            PendingIntent pendingIntent = null;

            Intent notificationIntent = new Intent(context, NotificationPublisher.class);

            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Intent matching ignores extras, so this bare intent with code id reaches the alarm
            // scheduleNotification armed. Without FLAG_NO_CREATE, getBroadcast creates a
            // PendingIntent if none exists, so cancelling an id that was never armed does no harm.
            pendingIntent = PendingIntent.getBroadcast(context, (int) schedule_id, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);

            //---------------cancel the missedsched email-----
            cancelMissedSchedEmail(schedule_id, context);

            cancelScheduledSnooze(schedule_id, context);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Rebuilds codes id * 3 through id * (repeat + 2) from the current snooze_repeat, for example
     * 21, 28 and 35 for schedule 7 with 3 repeats. A value changed since arming changes how many
     * codes are covered. There is no catch here, so a bad number propagates to cancel's catch
     * after the main and missed-email alarms are already gone.
     */
    private static void cancelScheduledSnooze(long schedule_id, Context context) {
        int requestCode = (int) schedule_id;
        SharedPreferences settings = context.getSharedPreferences("MST", 0);
        int maxRepeatNotif = Integer.parseInt(settings.getString("snooze_repeat", "3"));
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int snoozeCount = 3; snoozeCount < maxRepeatNotif + 3; snoozeCount++) {
            Intent notificationIntent = new Intent(context, NotificationSnoozePublisher.class);
            notificationIntent.setAction("snooze_" + requestCode);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode * snoozeCount, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        }
    }

    /**
     * Matches the MissedSchedEmailPublisher alarm scheduleNotification armed, at request code
     * (int) schedule_id * 2.
     */
    public static void cancelMissedSchedEmail(long schedule_id, Context context) {
        try {
            Intent notificationIntent = new Intent(context, MissedSchedEmailPublisher.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) schedule_id * 2, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reaches an EndSchedEmailPublisher alarm only if it was armed with code (int) schedule_id and
     * no action.
     */
    public static void cancelEndSchedEmail(long schedule_id, Context context) {
        try {
            Intent notificationIntent = new Intent(context, EndSchedEmailPublisher.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) schedule_id, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Matching compares request code, class and action. This code-0 intent with no action reaches
     * only a snooze armed that way, not the per-schedule snoozes with their "snooze_" + id
     * actions.
     */
    public static void cancelAllSnooze(Context context) {
        try {
            Intent notificationIntent = new Intent(context, NotificationSnoozePublisher.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the DailyTaskScheduler alarms at both request codes, 0 and 99994, with no action
     * set.
     */
    public static void cancelAllDailyTaskScheduler(Context context) {
        try {
            Intent notificationIntent = new Intent(context, DailyTaskScheduler.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);

            Intent notificationIntent2 = new Intent(context, DailyTaskScheduler.class);
            AlarmManager manager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 99994, notificationIntent2, PendingIntent.FLAG_IMMUTABLE);
            manager2.cancel(pendingIntent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0 equals (int) 0 * 2, so among scheduleNotification's alarms this reaches only schedule
     * 0's missed-email alarm.
     */
    public static void cancelAllMissedSchedEmail(Context context) {
        try {
            Intent notificationIntent = new Intent(context, MissedSchedEmailPublisher.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reaches an UpdateNotificationPublisher alarm only if it was armed with code 0 and no action.
     */
    public static void cancelAllUpdateNotif(Context context) {
        try {
            Intent notificationIntent = new Intent(context, UpdateNotificationPublisher.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Same match rule: only an EndSchedEmailPublisher alarm armed at code 0 with no action.
     */
    public static void cancelAllEndSchedEmail(Context context) {
        try {
            Intent notificationIntent = new Intent(context, EndSchedEmailPublisher.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * The NotificationPublisher intent at code 0 matches the main alarm of schedule id 0.
     * pendingIntent.cancel() also voids that PendingIntent. Both follow-up calls catch their own
     * exceptions, but an exception here skips them.
     */
    public static void cancelAll(Context context) {
        try {
            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pendingIntent);
            pendingIntent.cancel();

            cancelAllSnooze(context);
            cancelAllMissedSchedEmail(context);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Has no try, so an exception reaches the caller. pendingIntent.cancel() voids the code-0
     * PendingIntent after its alarm is removed.
     */
    public static void cancelAllRefreshSched(Context context) {

        Intent notificationIntent = new Intent(context, refreshNotificationSchedule.class);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Has no try; cancels only an AssignDailyDiarySavingSchedule alarm armed at code 0 with no
     * action.
     */
    public static void cancelAssignedDailyDiarySavingSchedule(Context context) {
        Intent notificationIntent = new Intent(context, AssignDailyDiarySavingSchedule.class);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
    }


    /**
     * Returns null when mid is not positive or no pending ('P') row at this time has a usable
     * medicine name, so callers must handle null.
     */
    public static Notification getNotification(int requestCode, long mid, String content, Context context, long milliseconds) {

        // Each setting defaults to "". Sound, vibration and lights are turned off only by the
        // exact value "off" (any case), so a missing setting leaves them on.
        SharedPreferences settings = context.getSharedPreferences("MST", 0);
        String sound_notif = settings.getString("sound_notif", "");
        String vibrate_notif = settings.getString("vibrate_notif", "");
        String light_notif = settings.getString("light_notif", "");
        String channelID = settings.getString("channelID", "");
        String ringtone_uri = settings.getString("ringtone_uri", "");

        // The passed content is discarded and the body is rebuilt from the database. The body
        // stays "" when mid is not positive, which makes the method return null.
        content = "";
        if (mid > 0) {
            DataHelper dbh = new DataHelper(context);

            String schedTimestamp = getTime(milliseconds, DateUtil.getTimeStampFormat());
            // The timestamp is formatted through getTime, so it is one month earlier than
            // milliseconds. Only pending ('P') rows with exactly that string match. GROUP BY mid
            // gives one row per medicine.
            ArrayList<ScheduledMeds> sched = dbh.getScheduleByTimestamp("Select * from Schedule where status = 'P' AND timestamp = '" + schedTimestamp + "' GROUP BY mid ORDER BY timestamp ASC");

            String medsName = "";
            for (int k = 0; k < sched.size(); k++) {
                ScheduledMeds sch = sched.get(k);
                if (!sch.time.equalsIgnoreCase("No Schedule")) {
                    if (!sch.medicine.name.equalsIgnoreCase("")) {
                        // With two matching medicines, A and B, the list becomes "\n - A\n - B",
                        // so each name sits on its own line below "Please Take the Medicine(s):".
                        medsName = medsName + "\n - " + sch.medicine.name;
                    }
                }
            }
            if (!medsName.equalsIgnoreCase("")) {
                content = "Your Schedule time is " + getTime(milliseconds, DateUtil.getTimeFormat()) + ". Please Take the Medicine(s):" + medsName;
            }

        }

        String user = "";
        // The name is looked up for each positive mid; static ConfigSetting.user_name is filled
        // only while it is empty.
        user = ConfigSetting.user_name;
        if (ConfigSetting.user_name.equalsIgnoreCase("") || mid > 0) {
            DataHelper db = new DataHelper(context);
            db.getConfigSetting();
            long id = db.getUid(mid);
            String name = db.getUserName(id);
            if (user.equalsIgnoreCase("")) {
                ConfigSetting.user_name = name;
            }
            user = name;
        }
        if (!content.equalsIgnoreCase("")) {
            // Android reads the pattern as wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300
            // ms.
            long[] pattern = {0, 100, 200, 300};
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Any stored URI longer than one character replaces the default notification sound.
            if (ringtone_uri.length() > 1) {
                soundUri = Uri.parse(ringtone_uri);
            }

            Intent intent = new Intent(context, MainActivity.class);
            // The action makes the content PendingIntent distinct per user name and mid. With code
            // 0 and no update flag, a later notification for the same pair reuses the first one's
            // extras.
            String pluseduser = user + "=" + mid;
            intent.setAction(pluseduser);
            intent.putExtra("user", user);
            intent.putExtra("mid", mid);
            intent.putExtra("fromNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(content);
            bigTextStyle.setBigContentTitle("Medicine Scheduled Notification");
            bigTextStyle.setSummaryText("Notification");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelID)
                    .setContentTitle("Medicine Scheduled Notification")
                    .setStyle(bigTextStyle)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setColor(Color.argb(0, 12, 0, 72));

            builder.setContentIntent(pendingIntent);
            builder.setColor(Color.argb(0, 12, 0, 72));
            builder.setShowWhen(true);
            // PRIORITY_MAX applies before Android O; from O on, the channel's importance decides
            // instead.
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setSmallIcon(R.drawable.logo_mst);

            if (!sound_notif.equalsIgnoreCase("off")) {
                builder.setSound(soundUri);
            } else {
                builder.setSound(null);
            }

            if (!vibrate_notif.equalsIgnoreCase("off")) {
                builder.setVibrate(pattern);
            } else {
                builder.setVibrate(null);
            }

            if (!light_notif.equalsIgnoreCase("off")) {
                int notificationDefault = Notification.DEFAULT_LIGHTS;
                // The default lights are requested first, and then setLights asks for green, on
                // 300 ms and off 1000 ms.
                builder.setDefaults(notificationDefault);
                builder.setLights(Color.GREEN, 300, 1000);
            }

            return builder.build();
        } else {
            // Returned when no listed medicine gave a body. Callers must skip posting in that
            // case.
            return null;
        }
    }

    /**
     * Posts a fixed-text notification under id 0 on channel "notifyMST_001", replacing any
     * notification this app already shows with id 0. From Android O the channel is created first.
     * Creating an existing channel again does not change its importance.
     */
    void newNotification(Context context, Intent intent) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context.getApplicationContext(), "notifyMST_001");
        Intent ii = new Intent(context.getApplicationContext(), MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText("Test");
        bigText.setBigContentTitle("Today's Bible Verse");
        bigText.setSummaryText("Text in detail");

        notification.setContentIntent(pendingIntent);
        notification.setSmallIcon(R.drawable.logo_mst);
        notification.setContentTitle("Your Title");
        notification.setContentText("Your text");
        notification.setPriority(Notification.PRIORITY_MAX);
        notification.setStyle(bigText);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "notifyMST_001";
                CharSequence channelName = "Channel human readable title";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(channelId, channelName, importance);
            }
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0, notification.build());

    }


    /**
     * Formats the instant after moving it back one calendar month, and every caller in this class
     * compares or queries against that shifted value. Calendar clamps the day: the 31st of a month
     * after a 30-day month formats as the 30th.
     */
    public static String getTime(long timemilli, String time_format) {
        SimpleDateFormat sdf = new SimpleDateFormat(time_format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timemilli);
        calendar.add(Calendar.MONTH, -1);
        return sdf.format(calendar.getTime());

    }


}
