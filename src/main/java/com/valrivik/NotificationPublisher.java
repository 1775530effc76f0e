/*
 * Handles a medicine-reminder alarm broadcast. It finds pending Schedule rows whose timestamp
 * matches the alarm's milliseconds extra, posts one notification listing those medicines and
 * records the outcome in the notification log. It can also speak the text through a text-to-speech
 * work queue and, when the "isEmailSent" preference reads "false", post the medicine list to an
 * email endpoint on a background task. The GLOBAL_* fields carry that email payload from onReceive
 * to the task, and pendingResult keeps the broadcast alive until the task's onPostExecute finishes
 * it. After the main work, onReceive arms a DailyTaskScheduler broadcast three minutes ahead when
 * the alarm service is available, then calls resetEndIsEmailSent.
 */
package com.valrivik;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.modules.EmailOptions;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.UserList;
import com.valrivik.reminder.DailyTaskScheduler;
import com.valrivik.services.ServiceTextToSpeech;
import com.valrivik.utils.MultipartUtility;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import com.valrivik.utils.Const;

/**
 * Instance state is filled during onReceive and read later by the nested email task, so onReceive
 * must run before any other instance method here.
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * NOTIFICATION, MILLISECONDS and SCHEDULE_ID are Intent extra keys; onReceive reads the last
     * two to find which schedule fired.
     */
    public static String NOTIFICATION = "notification";
    public static String MILLISECONDS = "milliseconds";
    public static String SCHEDULE_ID = "schedule_id";
    /**
     * Used only as an extra key, so the key string is literally "false"; the int stored under it
     * is 1 for a snoozed re-fire, and 1 turns off log updates and email.
     */
    public static String isSnooze = "false";
    /**
     * Accumulates "<br> "-prefixed medicine names, one per qualifying row, as the HTML body posted
     * by the email task.
     */
    String GLOBAL_MEDICINES = "";
    /**
     * Holds the timestamp of the last qualifying row; it is sent as the email's time field.
     */
    String GLOBAL_TIME = "";
    /**
     * Holds the first primary user's name, or "" when there is none.
     */
    String GLOBAL_USERNAME = "";
    /**
     * Assigned at the start of onReceive; resetEndIsEmailSent, listEmailNotification and the email
     * task all read their preferences and database through it.
     */
    Context ctx;
    /**
     * Set to true once the reminder notification has been posted.
     */
    boolean isNotify = false;
    /**
     * Obtained from goAsync only when an email is started; onPostExecute calls finish on it to end
     * the broadcast.
     */
    PendingResult pendingResult;

    @Override
    public void onReceive(Context ctx, Intent intent) {

        Log.d("Here111111","Notification Publisher onReceive");
        this.ctx = ctx;

        // The "MST" preferences hold the user's sound, vibration, light and voice switches plus
        // the email flags that onReceive and onPostExecute toggle.
        SharedPreferences preferences = ctx.getSharedPreferences("MST",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Defaults to 0 when the extra is absent, so a plain alarm is treated as not snoozed.
        int snooze = intent.getIntExtra(isSnooze,0);
        ArrayList<String> weekDays = new ArrayList<String>();
        weekDays.add("sunday");
        weekDays.add("monday");
        weekDays.add("tuesday");
        weekDays.add("wednesday");
        weekDays.add("thursday");
        weekDays.add("friday");
        weekDays.add("saturday");
        weekDays.add("everyday");

        Calendar calendar = Calendar.getInstance();

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        ArrayList<UserList> primaryUsers = new ArrayList<>();

        DataHelper dataHelper = new DataHelper(ctx);

        dataHelper.getSetting();

          try {

              NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

              // A missing extra gives 0, which also skips the text-to-speech block below because
              // it requires scheduleID > 0.
              int scheduleID = intent.getIntExtra(SCHEDULE_ID, 0);
              long milliseconds = intent.getLongExtra(MILLISECONDS, 0);
              Log.d("millisec", String.valueOf(milliseconds));
              NotificationManager notificationManagerComp = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

              // Channels exist only from API 26. Once a channel with this ID exists, Android
              // ignores later sound, vibration and light changes made through
              // createNotificationChannel, so the settings from its first creation stay in force.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                  String sound_notif = preferences.getString("sound_notif", "");
                  String vibrate_notif = preferences.getString("vibrate_notif", "");
                  String light_notif = preferences.getString("light_notif", "");
                  String channelID = preferences.getString("channelID", "");
                  String ringtoneUri = preferences.getString("ringtone_uri", "");
                  CharSequence channelName = "Reminder";
                  int importance = NotificationManager.IMPORTANCE_DEFAULT;
                  NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);
                  // Only the exact value "off" (any case) silences the channel; a missing
                  // preference reads as "" and counts as on.
                  if (!sound_notif.equalsIgnoreCase("off")) {
                      // A stored ringtone is used only when its URI is longer than one character;
                      // otherwise the channel keeps the system default sound.
                      if (ringtoneUri.length() > 1) {
                          AudioAttributes att = new AudioAttributes.Builder()
                                  .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                  .build();
                          notificationChannel.setSound(Uri.parse(ringtoneUri), att);
                      }
                  } else {
                      notificationChannel.setSound(null, null);
                  }
                  if (!vibrate_notif.equalsIgnoreCase("off")) {
                      notificationChannel.enableVibration(true);
                      notificationChannel.shouldVibrate();
                  } else {
                      notificationChannel.enableVibration(false);

                  }
                  if (!light_notif.equalsIgnoreCase("off")) {
                      notificationChannel.setLightColor(Color.GREEN);
                      notificationChannel.enableLights(true);
                      notificationChannel.shouldShowLights();
                  } else {
                      notificationChannel.enableLights(false);
                  }
                  notificationManagerComp.createNotificationChannel(notificationChannel);
              }

              // The 24-hour "HH" pattern must match how Schedule.timestamp is stored. For example,
              // an alarm at 2:30 pm formats its time part as "14:30:00", and the SQL equality
              // needs exactly that text.
              String d_time = getDate(milliseconds, "yyyy-MM-dd HH:mm:ss");
              ArrayList<ScheduledMeds> medsList;
              // Selects pending ('P') rows at that exact timestamp; GROUP BY mid keeps one row per
              // medicine, so a duplicated entry is listed once.
              medsList = dataHelper.getScheduleByTimestamp("Select * from Schedule where status = 'P' AND timestamp = '" + d_time + "' GROUP BY mid ORDER BY timestamp" +
                      " ASC");

              Calendar now = Calendar.getInstance();
              // A 12-hour time with AM/PM in the default locale, written to the log rows as
              // time_received.
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
              String timeNow = sdf.format(now.getTime());

              String message = "";
              String time = "";
              int totalmeds = 0;
              String prescriptions = "";
              String timestamp = "";
              if (medsList.size() > 0) {
                  Log.d("content321", String.valueOf(medsList.size()));
                  // A row counts only if its time is neither "No Schedule" nor "Skipped", its
                  // status is not "T" and its medicine has a name. For two such rows, Aspirin then
                  // Insulin at 08:00 AM, prescriptions becomes "\n - Aspirin\n - Insulin" and
                  // totalmeds becomes 2, and message is rebuilt on each pass, so it ends with the
                  // last row's time and the full list.
                  for (int m = 0; m < medsList.size(); m++) {

                      ScheduledMeds scheduledMed = medsList.get(m);
                      if (!scheduledMed.time.equalsIgnoreCase("No Schedule")) {
                          if (!scheduledMed.time.equalsIgnoreCase("Skipped")) {
                              if (!scheduledMed.status.equalsIgnoreCase("T")) {
                                  if (!scheduledMed.medicine.name.equalsIgnoreCase("")) {
                                      prescriptions += "\n - " + scheduledMed.medicine.name;
                                      message = "Your Schedule time is " + scheduledMed.time + ". Please Take the Medicine(s):" + prescriptions;
                                      time = scheduledMed.time;
                                      totalmeds = totalmeds + 1;

                                      // A snoozed re-fire leaves the log alone. Otherwise the log
                                      // row for this medicine and timestamp is marked triggered,
                                      // with is_email_sent set to YES at this point, before the
                                      // email block runs.
                                      if (snooze != 1) {
                                          //set notification log is yes
                                          ContentValues values = new ContentValues();
                                          values.put("schedule_id", scheduleID);
                                          values.put("is_alarm_triggered", "YES");
                                          values.put("is_email_sent", "YES");
                                          values.put("time_received", timeNow);
                                          dataHelper.updateNotifLog("mid=" + scheduledMed.medicine.id + " AND timestamp='" + scheduledMed.timestamp + "'", values);
                                      }

                                      String isEmailSent = preferences.getString("isEmailSent", "");
                                      if (snooze != 1) {
                                          if (isEmailSent.equalsIgnoreCase("false")) {
                                              dataHelper.getScheduleByTimestamp("Select * from Schedule where status = 'P' AND timestamp = '" + d_time + "' GROUP BY mid ORDER BY timestamp" +
                                                      " ASC");

                                              // The username comes from the first primary user;
                                              // GLOBAL_USERNAME stays "" when the list is empty.
                                              primaryUsers = dataHelper.getPrimaryUser();

                                              if (primaryUsers.size() > 0) {
                                                  GLOBAL_USERNAME = primaryUsers.get(0).user_name;
                                              }

                                              // These values are gathered only while the flag
                                              // reads "false", so they are empty whenever no email
                                              // is going to be sent.
                                              GLOBAL_MEDICINES = GLOBAL_MEDICINES + "<br> " + scheduledMed.medicine.name;
                                              GLOBAL_TIME = scheduledMed.timestamp;
                                          }
                                      }
                                  }
                              }
                          }
                      }
                  }
                  // An email goes out only when the alarm is not snoozed, the flag is exactly
                  // "false" and at least one medicine was collected. A flag that was never written
                  // reads "" and never matches, so no email is sent until something stores
                  // "false".
                  String isEmailSent = preferences.getString("isEmailSent", "");
                  if (snooze != 1) {
                      if (isEmailSent.equalsIgnoreCase("false")) {
                          //send email

                          if (!GLOBAL_MEDICINES.equalsIgnoreCase("")) {
                              //set as sent meds
                              editor.putString("isEmailSent", "true");
                              // The flag flips to "true" before the task starts, so another
                              // receive that arrives while the upload is running skips the email;
                              // onPostExecute sets it back to "false".
                              editor.commit();

                              Log.d("async", "Notification Publisher send email here");
                              // Keeps the broadcast alive until onPostExecute.
                              pendingResult = goAsync();
                              // pendingResult is assigned on the line above before the task
                              // starts, because onPostExecute calls finish on it.
                              new asyncSendEmailNotification().execute();
                          }
                      }
                  }


              }

              String notificationText = "";
              String notificationText2 = "";
              // notificationText goes to text-to-speech and notificationText2 to the visible
              // notification. With disableMeds on, only the spoken text is shortened to a count,
              // for example "Your Schedule time is 08:00 AM. Please Take your 2 Medicine(s):",
              // while the notification still lists every name.
              if (!prescriptions.equalsIgnoreCase("")) {

                  notificationText2 = message;
                  boolean isDisablePrescription = preferences.getBoolean("disableMeds", false);
                  if (isDisablePrescription) {
                      notificationText = "Your Schedule time is " + time + ". Please Take your " + totalmeds + " Medicine(s):";
                  } else {
                      notificationText = message;
                  }
              }

              Log.d("notificationText", String.valueOf(notificationText));

              // Unlike the other switches, voice defaults to "on" when the preference has never
              // been written.
              String voice_notif = preferences.getString("voice_notif", "on");
              //tts
              String uid = "";
              if (scheduleID > 0) {
                  // The schedule row is looked up again by id, so speech depends on that row's own
                  // status and time rather than on the timestamp query above.
                  ArrayList<ScheduledMeds> checkSched = dataHelper.getScheduleOnlyByQuery("Select * from Schedule where id=" + scheduleID);
                  if (checkSched.size() > 0) {
                      if (!checkSched.get(0).status.equalsIgnoreCase("T")) {
                          // speak only for entries that are neither skipped nor without a set time
                          if (!checkSched.get(0).time.equalsIgnoreCase("Skipped") && !checkSched.get(0).time.equalsIgnoreCase("No Schedule")) {
                              if (voice_notif.equalsIgnoreCase("on")) {
                                  Intent serviceIntent = new Intent();
                                  serviceIntent.putExtra("notificationText", notificationText);
                                  serviceIntent.putExtra("schedule_id", scheduleID);
                                  // The text and schedule id are handed to the text-to-speech work
                                  // queue, which speaks them in the background.
                                  ServiceTextToSpeech.enqueueWork(ctx, serviceIntent);
                              }
                          }
                      }
                  }
              }

              // The preferences are read again here because the compat builder below applies them
              // on all API levels, not just inside the API 26 branch.
              String sound_notif = preferences.getString("sound_notif", "");
              String vibrate_notif = preferences.getString("vibrate_notif", "");
              String light_notif = preferences.getString("light_notif", "");
              String channelID = preferences.getString("channelID", "");

              String ringtoneUri = preferences.getString("ringtone_uri", "");
              // ConfigSetting.user_name is a static value filled only while it is empty, so after
              // the first lookup it keeps the name from the first schedule that reached this line.
              if (ConfigSetting.user_name.equalsIgnoreCase("")) {
                  dataHelper.getConfigSetting();
                  uid = dataHelper.getUid(scheduleID);
                  ConfigSetting.user_name = dataHelper.getUserName(uid);
              }
              // Resolved for every alarm; this name goes into the tap intent's action and extras.
              String scheduleUserName = dataHelper.getUserName(dataHelper.getUid(scheduleID));


              // A notification is posted only when at least one row passed the filters above.
              if (!prescriptions.equalsIgnoreCase("")) {

                  // Android reads this as alternating off and on durations in milliseconds: wait
                  // 0, vibrate 100, pause 200, vibrate 300.
                  long[] pattern = {0, 100, 200, 300};

                  Uri soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                  if (ringtoneUri.length() > 1) {
                      soundURI = Uri.parse(ringtoneUri);
                  }

                  Intent myIntent = new Intent(ctx, MainActivity.class);
                  // PendingIntent matching compares the action but not the extras. Making the
                  // action unique per user and schedule, such as "name=42", stops a later reminder
                  // from reusing an earlier PendingIntent that carries old extras.
                  myIntent.setAction(scheduleUserName + "=" + scheduleID);
                  myIntent.putExtra("user", scheduleUserName);
                  myIntent.putExtra("mid", scheduleID);
                  myIntent.putExtra("fromNotification", true);
                  myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                          Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  // Request code 0 is shared by every reminder, so the unique action is the only
                  // thing that tells their PendingIntents apart.
                  PendingIntent pi = PendingIntent.getActivity(ctx, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

                  NotificationCompat.Builder notification;
                  NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                  bigText.bigText(notificationText2);
                  bigText.setBigContentTitle("Medicine Scheduled Notification");
                  bigText.setSummaryText("Notification");
                  // On API 26 and later the channel's sound, vibration, lights and importance take
                  // precedence, so setSound, setVibrate, setLights and setPriority below take
                  // effect only on older devices.
                  notification = (new NotificationCompat.Builder(ctx.getApplicationContext(), channelID))
                          .setContentTitle("Medicine Scheduled Notification")
                          .setStyle(bigText)
                          .setContentText(notificationText2)
                          .setAutoCancel(true)
                          .setColor(Color.argb(0, 12, 0, 72));


                  notification.setContentIntent(pi);


                  notification.setColor(Color.argb(0, 12, 0, 72));
                  notification.setShowWhen(true);
                  notification.setPriority(NotificationCompat.PRIORITY_MAX);


                  notification.setSmallIcon(R.drawable.logo_mst);

                  if (!sound_notif.equalsIgnoreCase("off")) {
                      notification.setSound(soundURI);
                  } else {
                      notification.setSound(null);
                  }
                  if (!vibrate_notif.equalsIgnoreCase("off")) {
                      notification.setVibrate(pattern);
                  } else {
                      notification.setVibrate(null);
                  }
                  if (!light_notif.equalsIgnoreCase("off")) {
                      notification.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                      // The LED is opaque green, on for 300 ms and off for 1000 ms.
                      notification.setLights(0xff00ff00, 300, 1000);
                  }

                  // The fixed id 0 means each reminder replaces any earlier one still showing,
                  // including one posted by newNotification, which also uses id 0.
                  notificationManager.notify(0, notification.build());

                  isNotify = true;
              } else {
                  Log.d("no content", "here");
                  if (medsList.size() > 0) {
                      for (int m = 0; m < medsList.size(); m++) {
                          ScheduledMeds scheduledMed = medsList.get(m);
                          if (!scheduledMed.time.equalsIgnoreCase("No Schedule")) {
                              if (!scheduledMed.time.equalsIgnoreCase("Skipped")) {
                                  if (!scheduledMed.status.equalsIgnoreCase("T")) {
                                      if (!scheduledMed.medicine.name.equalsIgnoreCase("")) {
                                          if (snooze != 1) {
                                              //set notification log is failed
                                              ContentValues values = new ContentValues();
                                              values.put("is_alarm_triggered", "FAILED");
                                              values.put("time_received", timeNow);
                                              dataHelper.updateNotifLog("mid=" + scheduledMed.medicine.id + " AND timestamp='" + scheduledMed.timestamp + "'", values);
                                          }
                                      }
                                  }
                              }
                          }
                      }
                  }
              }

          }catch(Exception e){
              // Any failure in the lookup or notification steps is only logged, and the follow-up
              // alarm below is still scheduled.
              Log.e("NotificationPublisher",e.toString());
          }

        Log.d("reset","here");
        calendar = Calendar.getInstance();
        // The follow-up is three minutes from now; a receive at 10:00 schedules DailyTaskScheduler
        // for 10:03.
        calendar.add(Calendar.MINUTE, 3);
        AlarmManager manager;
        PendingIntent pendingIntentAuto = null;
        Intent alarmIntentAuto = new Intent(ctx, DailyTaskScheduler.class);
        int REQUEST_CODE = 99994;
        // The fixed request code and intent give the same PendingIntent on every call, so
        // AlarmManager replaces any earlier pending follow-up instead of adding a second one.
        pendingIntentAuto = PendingIntent.getBroadcast(ctx, REQUEST_CODE, alarmIntentAuto, PendingIntent.FLAG_IMMUTABLE);
        manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            Log.d("DAILYTASK", "scheduled-from-notif "+calendar.getTimeInMillis());
            // The alarm is exact, wakes the device and is allowed to fire while the device is
            // idle.
            manager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), pendingIntentAuto);
        }

        // This runs after the try block, so it happens even when the notification work above
        // failed.
        resetEndIsEmailSent();
    }

    /**
     * Posts a fixed-text notification on channel "notify_001" that opens HomeActivity when tapped;
     * the repeating argument is not read. Its id 0 replaces a reminder that is currently showing.
     */
    void newNotification(Context ctx,Intent repeating){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx.getApplicationContext(),"notify_001");
        Intent ii = new Intent(ctx.getApplicationContext(), HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, ii, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText("Test");
        bigText.setBigContentTitle("Today's Bible Verse");
        bigText.setSummaryText("Text in detail");

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.logo_mst);
        builder.setContentTitle("Your Title");
        builder.setContentText("Your text");
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setStyle(bigText);


        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "";
        // The builder already names "notify_001"; this block only makes sure that channel exists
        // on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "notify_001";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(0, builder.build());
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default time zone and locale,
     * following the same steps as getDate.
     */
    public static String getTime(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Builds one string from every EmailNotification row: the row's email followed by "|ON, " when
     * chkboxSched is "true" (ignoring case) and "|OFF, " otherwise. The result keeps a trailing ",
     * ", and an empty table gives "".
     */
    public String listEmailNotification(){
        DataHelper dbs = new DataHelper(ctx);
        ArrayList<EmailOptions> ctfList = new ArrayList<EmailOptions>();
        ctfList = dbs.getAllEmailNotification("Select * from EmailNotification");
        String emailStatus = "";
        for (int l = 0; l < ctfList.size(); l++) {
            EmailOptions ctf = ctfList.get(l);
            emailStatus += ctf.email;
            if (ctf.chkboxSched.equalsIgnoreCase("true")) {
                emailStatus += "|ON, ";
            } else {
                emailStatus += "|OFF, ";
            }
        }
        return emailStatus;
    }
    /**
     * onReceive uses this to turn the alarm's milliseconds into the "yyyy-MM-dd HH:mm:ss" text
     * stored in Schedule.timestamp. The default time zone is used, so it must match the zone the
     * timestamps were written in.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Compares the current minute with today's end time. While the end time has not been reached,
     * it writes "false" to isEmailSentEnd and has DataHelper set up the end-of-day email schedule.
     */
    public void resetEndIsEmailSent(){
        DataHelper dataHelper = new DataHelper(ctx);
        SharedPreferences preferences = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // prim_end_time must follow the "hh:mm aa" pattern with English AM/PM, e.g. "11:00 PM", as
        // TimeDialog writes it, or the parse below fails.
        String end_time = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE).getString("prim_end_time", "11:00 PM");
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String resultdate = sdf.format(calendar.getTime());

        // An English locale makes AM/PM parse the same way on every device; both sides go through
        // this 12-hour pattern.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
        String timeNow = sdf2.format(calendar.getTime());

        String limit = resultdate+" "+end_time;

        Date timeNowD;
        Date end_timeD;
        try {
            // Formatting and then reparsing drops the seconds. At 11:00:40 PM, timeNowD equals an
            // "11:00 PM" end, so before() is false and nothing is reset, while at 9:15 PM it is
            // true.
            timeNowD = sdf2.parse(timeNow);
            end_timeD = sdf2.parse(limit);

            Log.d("ifbefore", String.valueOf(timeNowD.before(end_timeD)));

            if (timeNowD.before(end_timeD)) {
                editor.putString("isEmailSentEnd", "false");

                dataHelper.setupEndEmailScheduleNotification();
            }
        } catch (ParseException e) {
            // On a parse failure nothing is written, and the commit below stores an empty edit.
            e.printStackTrace();
        }
        editor.commit();

    }

    /**
     * Sends one request per address that has scheduled emails enabled, using the GLOBAL_* values
     * onReceive filled before starting the task. Completion then releases the broadcast held by
     * goAsync.
     */
    private class asyncSendEmailNotification extends AsyncTask<String, Void, Boolean> {

        public asyncSendEmailNotification() {

        }

        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {

            Log.d("onPostExecute","notification publisher");
            // onPostExecute runs on the main thread after doInBackground returns. Resetting the
            // flag to "false" lets the next alarm send its own email.
            SharedPreferences preferences = ctx.getSharedPreferences("MST",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("isEmailSent","false");
            editor.commit();
            // Ends the asynchronous broadcast that onReceive began with goAsync.
            pendingResult.finish();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            ArrayList<EmailOptions> emaillist = new ArrayList<EmailOptions>();
            DataHelper dataHelper = new DataHelper(ctx);

            // Every EmailNotification row is read; the check below keeps only the addresses that
            // opted in.
            emaillist = dataHelper.getAllEmailNotification("Select * from EmailNotification");
            Log.d("emailNotifSize", String.valueOf(emaillist.size()));
            for (int l = 0; l < emaillist.size(); l++) {
                EmailOptions ctf = emaillist.get(l);

                // Only rows whose chkboxSched equals "true", ignoring case, get an email.
                if (ctf.chkboxSched.equalsIgnoreCase("true")) {

                    try {

                        // upload email and content to server

                        MultipartUtility multipart = new MultipartUtility(Const.EMAIL_NOTIFICATION, "UTF-8");
                        // ismissed is "false" because this request reports a reminder that fired.
                        multipart.addFormField("ismissed", "false");
                        multipart.addFormField("email", ctf.email);
                        multipart.addFormField("time", GLOBAL_TIME);
                        multipart.addFormField("medicines", GLOBAL_MEDICINES);
                        multipart.addFormField("username", GLOBAL_USERNAME);
                        multipart.finish();



                    } catch (IOException ex) {

                        // A failed upload for one address is logged, and the loop continues with
                        // the remaining addresses.
                        ex.printStackTrace();
                    }

                }
            }

            return true;
        }

    }

}
