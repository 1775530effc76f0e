/*
 * Handles a missed-dose broadcast for a single schedule. The intent's notification id selects
 * pending Schedule rows with that id, one per medicine, and each one is written to the
 * notification log. If any row has a usable time and name, the medicine names and the last raw
 * timestamp go into GLOBAL_MEDICINES and GLOBAL_TIME, and the "isEmailSentMissed" flag is set to
 * "true". A background task then posts an SMS form for each recipient with SMS enabled and an
 * email form for each recipient with chkboxMissed checked. onPostExecute sets the flag back to
 * "false" and finishes the broadcast held by goAsync.
 */
package com.valrivik;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.valrivik.database.DataHelper;
import com.valrivik.modules.EmailOptions;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.modules.UserList;
import com.valrivik.utils.MultipartUtility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import com.valrivik.utils.Const;

public class MissedSchedEmailPublisher extends BroadcastReceiver {

    /**
     * Key of the int extra holding the Schedule id; a missing extra reads as 0.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String MILLISECONDS = "milliseconds";

    /**
     * Set in onReceive before the task starts, and read by the task on its background thread.
     */
    String GLOBAL_MEDICINES = "", GLOBAL_TIME = "";
    String GLOBAL_USERNAME = "";
    Context ctx;
    PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Here123", "Missed Sched onReceive");
        ctx =  context;
        SharedPreferences mPrefs = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final DataHelper dbHandler = new DataHelper(ctx);

        try {

            int notification_id = intent.getIntExtra(NOTIFICATION_ID, 0);
            // Only "false" (in any case) lets the run go ahead. An absent key or "true" ends the
            // broadcast without any work.
            String isEmailSent =  mPrefs.getString("isEmailSentMissed","");
            Log.d("Here123", "Missed Sched isemailsent: " + isEmailSent);
            Log.d("missed ID", String.valueOf(notification_id));

            if(isEmailSent.equalsIgnoreCase("false")){

                ArrayList<UserList> user = dbHandler.getPrimaryUser();

                if (user.size() > 0) {
                    GLOBAL_USERNAME = user.get(0).user_name;
                }


                //GET MISSED SCHEDULE
                String selectQuery = "Select * from Schedule where status = 'P' AND id = '"+ notification_id +"' GROUP BY mid ORDER BY timestamp ASC";
                // GROUP BY mid keeps one row per medicine among the pending rows with this id.
                ArrayList<ScheduledMeds> schedule = dbHandler.getScheduleByTimestamp(selectQuery);
                Log.d("sched size", String.valueOf(schedule.size()));
                //Sort by timestamp ASC

                if(schedule.size() > 0){
                    for(int x=0; x<schedule.size(); x++){
                        ScheduledMeds scheduledMeds = schedule.get(x);
                        // Rows with time "No Schedule" or "Skipped", or with an empty medicine
                        // name, are not logged.
                        if(!scheduledMeds.time.equalsIgnoreCase("No Schedule") && !scheduledMeds.time.equalsIgnoreCase("Skipped"))
                            if(!scheduledMeds.status.equalsIgnoreCase("T"))
                                if(!scheduledMeds.medicine.name.equalsIgnoreCase("")){

                                    Calendar c1 = Calendar.getInstance();
                                    SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
                                    String date_received = dateFormat1.format(c1.getTime());

                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("schedule_id", Integer.valueOf(notification_id));
                                    contentValues.put("mid",Integer.valueOf(scheduledMeds.medicine.id));
                                    contentValues.put("timestamp",scheduledMeds.timestamp);
                                    contentValues.put("date",scheduledMeds.date);
                                    contentValues.put("time",scheduledMeds.time);
                                    contentValues.put("medicine_name",scheduledMeds.medicine.name);
                                    contentValues.put("is_alarm_triggered", "NO");
                                    contentValues.put("is_email_sent", "YES");
                                    contentValues.put("scheduled_times",Long.valueOf(dbHandler.getMedsScheduledTimes(scheduledMeds.medicine.id)));
                                    // Stores a snapshot of each recipient and whether missed-dose
                                    // email is on, taken at the moment each row is logged.
                                    contentValues.put("email_and_option",listEmailNotification());
                                    contentValues.put("email_notification_setting", "MISSED SCHEDULED");
                                    contentValues.put("time_received", date_received);
                                    dbHandler.saveNotificationLogs(contentValues);

                                }

                    }
                }



                //GET MISSED SCHEDULE AGAIN TO ACCESS DATA
                ArrayList<ScheduledMeds> scheduleList = dbHandler.getScheduleByTimestamp(selectQuery);
                //Sort by timestamp ASC
                //Get timestamp
                if(scheduleList.size() > 0){
                    // The same query result is read again to build the message. This pass also
                    // excludes "Unscheduled", so a row can be logged but still left out of the
                    // text.
                    String medicines = "", time = "";

                    for(int x=0; x<scheduleList.size(); x++){
                        ScheduledMeds scheduledMeds = scheduleList.get(x);
                        Log.d("thisList", scheduledMeds.status);
                        if(!scheduledMeds.time.equalsIgnoreCase("No Schedule") && !scheduledMeds.time.equalsIgnoreCase("Skipped") && !scheduledMeds.time.equalsIgnoreCase("Unscheduled"))
                            if(!scheduledMeds.medicine.name.equalsIgnoreCase("")) {
                                // Only names are listed here, each preceded by "<br>". For
                                // example, two rows give "<br>A<br>B".
                                medicines += "<br>" + scheduledMeds.medicine.name;
                                // Keeps the raw timestamp of the last row included, without
                                // reformatting it.
                                time = scheduledMeds.timestamp;
                            }

                    }

                    // If every row was filtered out, the flag is left unchanged, goAsync is not
                    // called and nothing is sent.
                    if(!medicines.equalsIgnoreCase("")){
                        // Set only when the task below starts, since only it resets it to "false".
                        SharedPreferences.Editor mEditor = mPrefs.edit();
                        mEditor.putString("isEmailSentMissed", "true").commit();
                        GLOBAL_TIME =  time;
                        GLOBAL_MEDICINES = medicines;
                        Log.d("Here123", "Missed Sched send email here");
                        // Keeps the broadcast alive until onPostExecute.
                        pendingResult = goAsync();
                        new asyncSendEmailNotification().execute();
                    }
                }

            }

        } catch (Exception e) {
            Log.e("NotificationPublisher", e.toString());
        }

    }

    /**
     * Builds "email|ON, " or "email|OFF, " for each row, based on chkboxMissed, joined with no
     * separator. With no rows the result is "".
     */
    public String listEmailNotification(){
        DataHelper dbHandler = new DataHelper(ctx);
        String selectQuery = "Select * from EmailNotification";
        ArrayList<EmailOptions> emailNotifList = dbHandler.getAllEmailNotification(selectQuery);

        String result = "";
        for(int i=0; i<emailNotifList.size(); i++) {
            EmailOptions emailOptions = emailNotifList.get(i);
            result += emailOptions.email;
            if(emailOptions.chkboxMissed.equalsIgnoreCase("true")){
                result +=  "|ON, ";
            }else{
                result +=  "|OFF, ";
            }
        }
        return result;
    }


    /**
     * Formats the instant given in milliseconds using the pattern passed in and the device's
     * default time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    //PROCESS TO SEND MISSED SCHEDULE EMAIL NOTIFICATION
    private class asyncSendEmailNotification extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {}

        /**
         * Runs on the main thread after sending. Setting the flag to "false" lets later broadcasts
         * run, and finish ends the broadcast kept alive by goAsync.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            Log.d("onPostExecute", "Missed Sched publisher");
            SharedPreferences mPrefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putString("isEmailSentMissed", "false").commit();
            pendingResult.finish();
        }

        /**
         * Each recipient row is handled on its own and can receive both an SMS post and an email
         * post. An IOException on either is printed, and the loop continues.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            DataHelper dbHandler = new DataHelper(ctx);
            String selectQuery = "Select * from EmailNotification";
            ArrayList<EmailOptions> emailNotifList = dbHandler.getAllEmailNotification(selectQuery);
            Log.d("emailNotifSize", String.valueOf(emailNotifList.size()));

            for(int i=0; i<emailNotifList.size(); i++) {
                EmailOptions eList = emailNotifList.get(i);

                // SEND SMS
                if(eList.is_sms_enabled != null){
                    if(eList.is_sms_enabled.equalsIgnoreCase("true")) {
                        // Removes every character that is not a letter or digit, so "(555)
                        // 123-4567" becomes "5551234567". That result is then appended to
                        // country_code as stored.
                        String retval = eList.sms_number.replaceAll("[^a-zA-Z0-9]", "");
                        String numberWithCountryCode = eList.country_code + retval;
                        Log.d("number", numberWithCountryCode);
                        Log.d("GLOBAL_TIME", GLOBAL_TIME);
                        Log.d("GLOBAL_MEDICINES", GLOBAL_MEDICINES);
                        Log.d("GLOBAL_USERNAME", GLOBAL_USERNAME);

                        try {
                            MultipartUtility multipart = new MultipartUtility(Const.SMS_NOTIFICATION,
                                            "UTF-8");
                            multipart.addFormField("number", numberWithCountryCode);
                            multipart.addFormField("time", GLOBAL_TIME);
                            multipart.addFormField("medicines", GLOBAL_MEDICINES);
                            multipart.addFormField("mode", "missed sched");
                            multipart.addFormField("username", GLOBAL_USERNAME);
                            multipart.addFormField("null", "here");
                            multipart.finish();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // The email check does not depend on the SMS setting, so a recipient may get both
                // messages, one of them, or neither.
                if (eList.chkboxMissed.equalsIgnoreCase("true")) {
                    Log.d("eList", eList.email);
                    try {
                        MultipartUtility multipart = new MultipartUtility
                                (Const.EMAIL_NOTIFICATION,
                                        "UTF-8");

                        multipart.addFormField("email", eList.email);
                        multipart.addFormField("time", GLOBAL_TIME);
                        multipart.addFormField("medicines", GLOBAL_MEDICINES);
                        multipart.addFormField("ismissed", "missedsched");
                        multipart.addFormField("username", GLOBAL_USERNAME);
                        multipart.finish();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Always true; onPostExecute does not use the value.
            return true;
        }

    }
}
