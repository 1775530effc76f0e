/*
 * Checks, on each broadcast, whether a newer app version is listed on Google Play and, if so,
 * posts an update notification. onReceive stores the context and intent in fields and starts
 * checkVersion, whose background step scrapes the store details page with Jsoup. Its onPostExecute
 * compares that text with the installed versionName through compareVersions and calls Notify when
 * the installed version is older. Notify builds the notification from the same "MST" preference
 * settings and channel setup as the snooze reminder. Notify and getVersionName read the context
 * field, so they need onReceive to have run first.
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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateNotificationPublisher extends BroadcastReceiver {
    /**
     * Set on each onReceive and read later on the main thread by checkVersion's onPostExecute and
     * by Notify.
     */
    Context context;
    Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;

        // The page fetch runs off the main thread, and onReceive returns at once.
        new checkVersion().execute();

    }

    void Notify() {

        Log.d("update","notification here");
        SharedPreferences sp = context.getSharedPreferences("MST", Context.MODE_PRIVATE);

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
                // Built from the same preference keys and channel id as the snooze reminder, so
                // both notifications share one channel.
                NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);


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

        String sound_notif = sp.getString("sound_notif", "");
        String vibrate_notif = sp.getString("vibrate_notif", "");
        String light_notif = sp.getString("light_notif", "");
        String channelID = sp.getString("channelID", "");
        String ringtone_uri = sp.getString("ringtone_uri", "");


        long[] pattern = new long[]{0, 100, 200, 300};
        // The default notification sound is used unless the stored ringtone URI is longer than one
        // character.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (ringtone_uri.length() > 1){
            alarmSound = Uri.parse(ringtone_uri);
        }

        Intent in = new Intent(context, MainActivity.class);
        // The current value of the shared ConfigSetting.user_name and an isUpdateAvailable flag
        // travel as extras to MainActivity.
        in.putExtra("user", ConfigSetting.user_name);
        in.putExtra("fromNotification", true);
        in.putExtra("isUpdateAvailable", true);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("Your version is not up to date. P" +
                "lease update to a new version");
        bigTextStyle.setBigContentTitle("MST New version Available");
        bigTextStyle.setSummaryText("Notification");

        NotificationCompat.Builder mb = new NotificationCompat.Builder(context.getApplicationContext(), channelID)
                .setContentTitle("Medicine Scheduled Snooze Notification")
                .setStyle(bigTextStyle)
                .setContentText("Your version is not up to date. Please update to a new version")
                .setAutoCancel(true)
                .setColor(Color.argb(0,12, 0, 72));


        mb.setContentIntent(pi);
        mb.setColor(Color.argb(0,12, 0, 72));

        mb.setShowWhen(true);
        mb.setPriority(NotificationCompat.PRIORITY_MAX);
        mb.setSmallIcon(R.drawable.logo_mst);
        mb.setAutoCancel(true);



        // The Update button sends a broadcast to ActionReceiver with action "UPDATE_ACTION" and
        // notification id 5, the same id passed to notify below; its request code differs from the
        // 0 used for the content intent.
        Intent intent = new Intent(context, ActionReceiver.class);
        intent.putExtra(ActionReceiver.NOTIFICATION_ID, 5);
        intent.setAction("UPDATE_ACTION");
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                123459,
                intent,
                PendingIntent.FLAG_IMMUTABLE);


        mb.addAction(R.drawable.ic_check_update, "Update", pIntent);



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
            mb.setLights(Color.GREEN, 300, 1000);
        }

        // Id 5 differs from the snooze reminder's 0, so both can show at once, while a later
        // update notification replaces this one.
        mNotificationManager.notify(5, mb.build());
    }

    /**
     * Returns the installed versionName, or the fixed "11.3.7" if the package lookup fails;
     * String.valueOf turns a null versionName into "null", which compareVersions reads as 0.
     */
    public String getVersionName() {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "11.3.7";
    }

    /**
     * Compares dotted versions part by part as numbers, reading only the digits of each part, so
     * "11.3.10" is older than "11.4.0" and "11.4.0-beta" equals "11.4.0". Below 0 when a is older.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing trailing parts count as 0, so "11.4" equals "11.4.0", and a part with no
            // digits also counts as 0.
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            // Parts are compared as long values; a digit run beyond the long range throws
            // NumberFormatException.
            int c = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Produces the scraped version text, or null, and hands it to onPostExecute on the main
     * thread.
     */
    class checkVersion extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Matches elements whose own text contains "Current Version" and reads the
                    // text of their siblings; each sibling overwrites newVersion, so the last
                    // sibling of the last match is returned.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                newVersion = sibElemet.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A network or HTTP failure is only logged and leaves null, so no notification
                // follows.
                e.printStackTrace();
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            String currentVersion = getVersionName();
            // Null or empty text ends the check without notifying; only the log line below runs.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                // Both sides map to the same fixed value.
                if (currentVersion.equalsIgnoreCase("Varies with device")) {
                    currentVersion = "11.7.66";
                }
                if (onlineVersion.equalsIgnoreCase("Varies with device")) {
                    onlineVersion = "11.7.66";
                }

                // Compared part by part, e.g. "11.3.10" is older than "11.4.0", so a
                // notification is posted.
                if (compareVersions(currentVersion, onlineVersion) < 0) {
                    Log.d("Version","If");
                    Notify();
                }else{
                    Log.d("Version","Else");

                }
            }
            Log.d("update","Current version "+currentVersion + "playstore version "+onlineVersion);
        }
    }
}
