/*
 * Handles a snooze alarm broadcast by reading a schedule id and a time in milliseconds from the
 * intent, finding pending medicine rows stored at exactly that time, and posting one reminder
 * notification that lists them. On Android 8.0 and later it first creates the notification channel
 * from the sound, vibration, light and ringtone settings in the "MST" preferences, and the same
 * settings are applied again on the builder. When the row for the schedule id is still open and
 * voice is on, the spoken text is queued to ServiceTextToSpeech. Tapping the notification opens
 * MainActivity with the schedule owner's name and the schedule id.
 */
package com.valrivik;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valrivik.database.DataHelper;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.services.ServiceTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificationSnoozePublisher extends BroadcastReceiver {

    /**
     * Extra keys read by onReceive; a missing schedule id reads as 0, which skips the voice step,
     * and a missing time reads as 0 milliseconds.
     */
    public static String SCHEDULE_ID = "schedule_id";
    public static String MILLISECONDS = "milliseconds";
    public static String NOTIFICATION = "notification";
    Context ctx;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SnoozePublisher", "Notification onReceive");


        DataHelper dh = new DataHelper(context);

        int scheduleID = intent.getIntExtra(SCHEDULE_ID, 0);
        long milli = intent.getLongExtra(MILLISECONDS, 0L);
        Log.d("millisec", String.valueOf(milli));
        Log.d("schedule_id", String.valueOf(scheduleID));

        SharedPreferences sp = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //Build.VERSION_CODES.O Around 8.0
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel

                String sound_notif = sp.getString("sound_notif", "");
                String vibrate_notif = sp.getString("vibrate_notif", "");
                String light_notif = sp.getString("light_notif", "");
                String channelID = sp.getString("channelID", "");
                String ringtone_uri = sp.getString("ringtone_uri", "");

                String channelName = "Reminder";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel id comes from preferences with an empty default and is the same id
                // passed to the builder below, so the notification is posted to this channel.
                NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);


                // Any value other than "off", including an unset empty string, keeps sound on; a
                // custom ringtone is set only when the stored URI is longer than one character,
                // otherwise the channel keeps its default sound.
                if (!sound_notif.equalsIgnoreCase("off")) {
                    if (ringtone_uri.length() > 1){
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        mChannel.setSound(Uri.parse(ringtone_uri), audioAttributes);
                    }
                }else{
                    mChannel.setSound(null, null);
                }

                if (!vibrate_notif.equalsIgnoreCase("off")) {
                    mChannel.enableVibration(true);
                    mChannel.shouldVibrate();
                }else{
                    mChannel.enableVibration(false);
                }

                if (!light_notif.equalsIgnoreCase("off")) {
                    mChannel.setLightColor(Color.GREEN);
                    mChannel.enableLights(true);
                    mChannel.shouldShowLights();
                }else{
                    mChannel.enableLights(false);
                }

                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        // Seconds are included and the query compares text, so a row matches only when its stored
        // timestamp equals this string to the second, in the device's time zone.
        String date = getDate(milli, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        String today = formatter.format(calendar.getTime());
        int num_of_meds_to_take = 0;
        String notificationText = "";
        String time = "";

        // Only rows with status 'P' at that timestamp are fetched, one per mid because of GROUP
        // BY.
        ArrayList<ScheduledMeds> sm = dh.getScheduleByTimestamp("Select * from Schedule where status = 'P' AND timestamp = '" + date + "' GROUP BY mid ORDER BY timestamp ASC");
        if (sm.size() > 0) {
            for (int i = 0; i < sm.size(); i++) {

                ScheduledMeds s = sm.get(i);
                // Rows are filtered again: a time of "No Schedule" or "Skipped", status "T" or an
                // empty medicine name is left out. Each kept row adds one "\n - name" line and one
                // to the count, and time keeps the last kept row's time, so two kept rows give a
                // count of 2 and two lines.
                if (!s.time.equalsIgnoreCase("No Schedule") && !s.time.equalsIgnoreCase("Skipped") && !s.status.equalsIgnoreCase("T") && !s.medicine.name.equalsIgnoreCase("")) {
                    num_of_meds_to_take += 1;
                    notificationText += "\n - " + s.medicine.name;
                    time = s.time;
                }
            }

        }

        // Spoken text; it only gives the count of medicines when "disableMeds" is set
        String speechText = "";
        // With no kept rows the speech text stays empty and no notification is posted; otherwise
        // the notification text becomes the reminder sentence followed by the medicine lines.
        if (!notificationText.equalsIgnoreCase("")) {
            String reminderText = "Your Schedule time is " + time + ". Please Take the Medicine(s):" + notificationText;
            if(sp.getBoolean("disableMeds", false)){
                speechText = "Your Schedule time is " + time + ". Please Take your " + num_of_meds_to_take + " Medicine(s):";
            }else{
                speechText = reminderText;
            }
            notificationText = reminderText;
        }

        Log.d("notificationText", String.valueOf(speechText));
        // voice_notif defaults to "on", so speech stays on until some other value is stored.
        String voice_notif = sp.getString("voice_notif", "on");



        // Speech depends on the single row for scheduleID, not on the timestamp query: it is
        // skipped when the id is 0, when no row has that id, or when the row is taken (status
        // "T"), skipped or unscheduled.
        if (scheduleID > 0) {

            ArrayList<ScheduledMeds> smallArr1 = dh.getScheduleOnlyByQuery("Select * from Schedule where id=" + scheduleID);
            if (smallArr1.size() > 0) {
                if (smallArr1.get(0).status.equalsIgnoreCase("T") || smallArr1.get(0).time.equalsIgnoreCase("Skipped") || smallArr1.get(0).time.equalsIgnoreCase("No Schedule")) {

                } else {
                    if (voice_notif.equalsIgnoreCase("on")) {

                        Intent serviceIntent = new Intent();
                        serviceIntent.putExtra("notificationText", speechText);
                        serviceIntent.putExtra("schedule_id", scheduleID);
                        ServiceTextToSpeech.enqueueWork(context, serviceIntent);
                    }

                }
            }
        }



        // Read again outside the version check because the builder settings below are applied on
        // every release.
        String sound_notif = sp.getString("sound_notif", "");
        String vibrate_notif = sp.getString("vibrate_notif", "");
        String light_notif = sp.getString("light_notif", "");
        String channelID = sp.getString("channelID", "");
        String ringtone_uri = sp.getString("ringtone_uri", "");


        // The shared ConfigSetting.user_name is filled from this schedule's owner only while it is
        // empty; scheduleUserName is looked up separately for the tap intent.
        if (ConfigSetting.user_name.equalsIgnoreCase("")) {
            dh.getConfigSetting();
            ConfigSetting.user_name = dh.getUserName(dh.getUid(scheduleID));
        }
        String scheduleUserName = dh.getUserName(dh.getUid(scheduleID));


        if (!notificationText.equalsIgnoreCase("")) {
            // Vibration pattern in milliseconds, alternating off and on: wait 0, vibrate 100, wait
            // 200, vibrate 300.
            long[] pattern = new long[]{0, 100, 200, 300};
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (ringtone_uri.length() > 1){
                alarmSound = Uri.parse(ringtone_uri);
            }


            Intent in = new Intent(context, MainActivity.class);
            // Intent equality ignores extras, so an action made of the user name and schedule id
            // keeps intents for different schedules from being treated as the same one.
            in.setAction(scheduleUserName + "=" + scheduleID);
            in.putExtra("user", scheduleUserName);
            in.putExtra("mid", scheduleID);
            in.putExtra("fromNotification", true);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationText);
            bigTextStyle.setBigContentTitle("Medicine Scheduled Notification");
            bigTextStyle.setSummaryText("Notification");

            NotificationCompat.Builder mb = new NotificationCompat.Builder(context.getApplicationContext(), channelID)
                    .setContentTitle("Medicine Scheduled Snooze Notification")
                    .setStyle(bigTextStyle)
                    .setContentText(notificationText)
                    .setAutoCancel(true)
                    .setColor(Color.argb(0,12, 0, 72));


            mb.setContentIntent(pi);
            mb.setColor(Color.argb(0,12, 0, 72));

            mb.setShowWhen(true);
            mb.setPriority(NotificationCompat.PRIORITY_MAX);
            mb.setSmallIcon(R.drawable.logo_mst);



            // On Android 8.0 and later the channel's settings govern sound, vibration and lights;
            // these builder calls cover earlier releases.
            if (!sound_notif.equalsIgnoreCase("off")) {
                mb.setSound(alarmSound);
            }else{
                mb.setSound(null);
            }
            if (!vibrate_notif.equalsIgnoreCase("off")) {
                mb.setVibrate(pattern);
            }else{
                mb.setVibrate(null);
            }
            if (!light_notif.equalsIgnoreCase("off")) {
                mb.setDefaults(Notification.DEFAULT_LIGHTS);
                // Green light, 300 ms on and 1000 ms off.
                mb.setLights(Color.GREEN, 300, 1000);
            }
            
            // The id is always 0, so a new snooze reminder replaces one still showing instead of
            // adding another.
            mNotificationManager.notify(0, mb.build());
        }
    }


    /**
     * Formats an epoch-millisecond value with the given pattern in the default time zone and
     * locale; 0 gives the epoch instant in local time.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
