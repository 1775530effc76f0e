/*
 * Handles the end-of-day broadcast. When the "isEmailSentEnd" preference reads "false", it writes
 * a notification-log row for each of today's pending schedule entries, builds an HTML list of
 * those medicines, sets the flag to "true" and starts a background task. For each
 * email-notification row, the task posts a schedule/vitals form built from the shared GLOBAL_*
 * fields and constructVitalRecord, and, when end-of-day-taken is checked, a second form listing
 * today's taken entries. Because the task reads uid, date_today, ctx and the GLOBAL_* strings,
 * onReceive must fill them before calling execute. onPostExecute sets the flag back to "false" and
 * finishes the broadcast held by goAsync.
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
import com.valrivik.modules.Test;
import com.valrivik.modules.UserList;
import com.valrivik.utils.MultipartUtility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.valrivik.utils.Const;

public class EndSchedEmailPublisher extends BroadcastReceiver {

    /**
     * Key of the int extra whose value is stored as schedule_id on every log row written here; a
     * missing extra reads as 0.
     */
    public static String NOTIFICATION_ID = "notification-id";

    /**
     * Filled on the main thread in onReceive and read later on the background thread by the task,
     * so they must be set before the task starts.
     */
    String GLOBAL_MEDICINES = "", GLOBAL_TIME = "";
    String GLOBAL_MEDICINES_TAKEN = "", GLOBAL_TIME_TAKEN = "";
    String uid = "";
    String date_today = "";
    String GLOBAL_USERNAME = "";
    Context ctx;
    PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Here123", "End Sched onReceive");
        ctx =  context;
        SharedPreferences mPrefs = context.getSharedPreferences("MST", Context.MODE_PRIVATE);
        final DataHelper dbHandler = new DataHelper(ctx);

        try {
            int notification_id = intent.getIntExtra(NOTIFICATION_ID, 0);
            // Only the value "false" (in any case) lets the run go ahead. An absent key reads as
            // "" and skips everything, and so does "true" while an earlier task is still sending.
            String isEmailSent =  mPrefs.getString("isEmailSentEnd","");
            Log.d("Here123", "End Sched is email sent" + isEmailSent);

            if(isEmailSent.equalsIgnoreCase("false")){

                //GET CURRENT DATE AND TIME
                Calendar c = Calendar.getInstance();
                // The query compares this text exactly against the Schedule date column, so the
                // pattern must match the stored form.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
                String date = dateFormat.format(c.getTime());

                ArrayList<UserList> user = dbHandler.getPrimaryUser();

                // With no primary user, GLOBAL_USERNAME and uid keep their "" defaults, and the
                // per-user filter in the task then matches no rows.
                if (user.size() > 0) {
                    GLOBAL_USERNAME = user.get(0).user_name;
                    uid = String.valueOf(user.get(0).id);
                }

                date_today = date;

                //GET SCHEDULE TODAY
                String selectQuery = "Select * from Schedule where status = 'P' AND date = '"+ date +"' ORDER BY timestamp ASC";
                ArrayList<ScheduledMeds> schedule = dbHandler.getScheduleByTimestamp(selectQuery);
                Log.d("sched size", String.valueOf(schedule.size()));

                if(schedule.size() > 0){
                    for(int x=0; x<schedule.size(); x++){
                        ScheduledMeds scheduledMeds = schedule.get(x);
                        // Rows whose time reads "No Schedule" or "Skipped", and rows with an empty
                        // medicine name, get no log row.
                        if(!scheduledMeds.time.equalsIgnoreCase("No Schedule") && !scheduledMeds.time.equalsIgnoreCase("Skipped"))
                            if(!scheduledMeds.status.equalsIgnoreCase("T"))
                                if(!scheduledMeds.medicine.name.equalsIgnoreCase("")){


                                    // The timestamp is taken once per row, so each log entry
                                    // records its own time_received in a 12-hour form with AM/PM.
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
                                    contentValues.put("scheduled_times",Long.valueOf(dbHandler.getMedsScheduledTimes(Integer.valueOf(scheduledMeds.medicine.id))));
                                    // listEmailNotification queries the EmailNotification table
                                    // again for every logged row. Each log entry therefore stores
                                    // a snapshot of the recipients and their on/off settings.
                                    contentValues.put("email_and_option",listEmailNotification());
                                    contentValues.put("email_notification_setting", "END OF DAY MISSED SCHEDULE");
                                    contentValues.put("time_received", date_received);
                                    long count = dbHandler.saveNotificationLogs(contentValues);

                                    Log.d("Check Save", String.valueOf(count));

                                }

                    }
                }


                //GET SCHEDULE TODAY
                ArrayList<ScheduledMeds> scheduleTodayList = dbHandler.getScheduleByTimestamp(selectQuery);

                // The same query runs again. This pass ignores the time filters above and only
                // drops rows with an empty medicine name.
                if(scheduleTodayList.size() > 0){
                    String time = "",medicines = "";

                    for(int x=0; x<scheduleTodayList.size(); x++){
                        ScheduledMeds scheduledMeds = scheduleTodayList.get(x);
                        if(!scheduledMeds.medicine.name.equalsIgnoreCase("")){

                            // After the loop, time holds the formatted time of the last row kept,
                            // and that value becomes GLOBAL_TIME.
                            time = scheduledMeds.timestamp;

                            SimpleDateFormat spf = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
                            // If parsing fails, the ParseException reaches the catch below. The
                            // flag then stays "false" and no email is sent for this broadcast.
                            Date newDate = spf.parse(time);
                            spf.applyPattern("hh:mm a");
                            time = spf.format(newDate);

                            // Each entry adds "<br>name at time". For example, two rows give
                            // "<br>A at 08:00 AM<br>B at 09:00 PM".
                            medicines += "<br>" + scheduledMeds.medicine.name + " at " + time;
                        }
                    }

                    GLOBAL_TIME = time;
                    GLOBAL_MEDICINES = medicines;
                }

                Log.d("Here123", "End Sched send email here");

                SharedPreferences.Editor mEditor = mPrefs.edit();
                // The flag is written before the task starts, so a repeat broadcast that arrives
                // while sending is in progress returns at once. commit writes synchronously.
                mEditor.putString("isEmailSentEnd", "true").commit();

                // Keeps the broadcast alive until onPostExecute, so the process is not dropped
                // while the emails are sent.
                pendingResult = goAsync();
                // doInBackground runs off the main thread. onPostExecute then runs on the main
                // thread and releases pendingResult.
                new asyncSendEmailNotification().execute();

            }

        } catch (Exception e) {
            // Any exception is only logged. If it happens before the flag is set, the flag stays
            // "false" and the next broadcast tries again.
            Log.e("NotificationPublisher", e.toString());
        }



    }


    /**
     * Reads today's Test rows and renders them. "email" (in any case) gives an HTML table with a
     * header row and one bordered row per test. Any other value gives plain lines of the form
     * "test result<br>date time<br>". With no rows, both forms return "".
     */
    public String constructVitalRecord(String toWho){
        //GET CURRENT DATE AND TIME
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
        String date = dateFormat.format(c.getTime());
        String table = "";

        String selectQuery = "Select * from Test where date = '"+date+"'";
        Log.d("query", "Select * from Test where date = '"+date);
        // Uses ctx, so onReceive must have run first.
        DataHelper dbHandler = new DataHelper(ctx);
        ArrayList<Test> vitalList = dbHandler.getVitalsToday(selectQuery);
        Log.d("vitalsToday", String.valueOf(vitalList.size()));


        if(toWho.equalsIgnoreCase("email")){
            Log.d("notif111", toWho);
            if(vitalList.size() > 0){
                table =  "<br> <h3>Vital Record</h3> <table style='border-collapse: collapse; width: 100%;'>" +
                        "<tr><th style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>Date</th><th style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>Time</th><th style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>Test</th><th style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>Result</th></tr>";

                for(int x=0; x<vitalList.size(); x++){
                    Test t = vitalList.get(x);
                    table += "<tr><td style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>" + t.date +"</td><td style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>" + t.time + "</td><td style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>" + t.test + "</td><td style='border: 1px solid #dddddd; text-align: left; padding: 8px;'>" + t.result + "</td></tr>";
                }

                table = table +"</table>";

            }

        }else{
            Log.d("notif222", toWho);
            if(vitalList.size() > 0){
                table = "<br><br>Vital Record: <br>";

                for(int x=0; x<vitalList.size(); x++){
                    Test t = vitalList.get(x);
                    table += t.test + " " + t.result + "<br>" + t.date+" "+t.time+"<br>";
                }

            }
        }

        Log.d("table",table);
        return table;
    }


    /**
     * Builds one segment per email-notification row, taking ON/OFF from chkboxTime and then from
     * chkboxVital. The segments are joined with no separator. For example, an email E with time
     * "true" and vital "false" gives "E|ON, Vitals: OFF, ". With no rows the result is "".
     */
    public String listEmailNotification(){
        DataHelper dbHandler = new DataHelper(ctx);
        String selectQuery = "Select * from EmailNotification";
        ArrayList<EmailOptions> emailNotifList = dbHandler.getAllEmailNotification(selectQuery);

        String result = "";
        for(int i=0; i<emailNotifList.size(); i++) {
            EmailOptions emailOptions = emailNotifList.get(i);
            result += emailOptions.email;
            if(emailOptions.chkboxTime.equalsIgnoreCase("true")){
                result +=  "|ON, ";
            }else{
                result +=  "|OFF, ";
            }

            if(emailOptions.chkboxVital.equalsIgnoreCase("true")){
                result +=  "Vitals: ON, ";
            }else{
                result +=  "Vitals: OFF, ";
            }
        }
        return result;
    }

    //PROCESS TO SEND EMAIL NOTIFICATION

    private class asyncSendEmailNotification extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {}

        /**
         * Runs on the main thread after doInBackground. Resetting the flag to "false" lets
         * onReceive run again, and finish releases the broadcast kept alive by goAsync.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            Log.d("onPostExecute", "End Sched publisher");
            SharedPreferences mPrefs = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mPrefs.edit();
            mEditor.putString("isEmailSentEnd", "false").commit();
            pendingResult.finish();
        }

        /**
         * Sends are sequential and blocking, one recipient row at a time, with up to two posts per
         * row. An IOException on one post is printed, and the loop carries on with the next post
         * or row.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            DataHelper dbHandler = new DataHelper(ctx);
            String selectQuery = "Select * from EmailNotification";
            ArrayList<EmailOptions> emailNotifList = dbHandler.getAllEmailNotification(selectQuery);
            Log.d("emailNotifSize", String.valueOf(emailNotifList.size()));

            for(int i=0; i<emailNotifList.size(); i++) {
                EmailOptions eList = emailNotifList.get(i);

                // SEND EMAIL IF CHKBOX TIME OR VITAL IS CHECKED FOR EVERY SCHEDULES OR STATUS
                boolean sendIf = false;

                // The first post goes out if either checkbox is set. Only the checked parts are
                // then added to the form.
                if (eList.chkboxTime.equalsIgnoreCase("true")) {
                    sendIf = true;
                }

                if (eList.chkboxVital.equalsIgnoreCase("true")) {
                    sendIf = true;
                }

                if (sendIf) {
                    // The vital record is queried and rebuilt for each recipient, even though its
                    // content depends only on today's date.
                    String htTable = constructVitalRecord("email");
                    Log.d("htTable email", htTable);

                    try {
                        MultipartUtility multipart = new MultipartUtility
                                (Const.EMAIL_NOTIFICATION,
                                        "UTF-8");

                        multipart.addFormField("email", eList.email);
                        // When there were no pending rows today, GLOBAL_TIME and GLOBAL_MEDICINES
                        // are still "", and the form is posted with those empty values.
                        multipart.addFormField("time", GLOBAL_TIME);

                        if (eList.chkboxTime.equalsIgnoreCase("true")) {
                            multipart.addFormField("medicines", GLOBAL_MEDICINES);
                        }

                        if (eList.chkboxVital.equalsIgnoreCase("true")) {
                            multipart.addFormField("vitalrecord", htTable);
                        }

                        Log.d("end sched", "finish");

                        multipart.addFormField("ismissed", "endsched");
                        multipart.addFormField("username", GLOBAL_USERNAME);

                        multipart.finish();

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                }


                // SEND EMAIL IF CHKBOX END OF DAY TAKEN IS CHECKED

                if(eList.chkboxEndOfDayTaken.equalsIgnoreCase("true")){
                    // Starts empty, so with both include boxes checked the query covers all users
                    // and all kinds of entries.
                    String filter = "";

                    // For example, a primary user with id 3 and both boxes unchecked gives " AND
                    // uid = '3' AND does_amount != 'Test'". With no primary user, uid = '' matches
                    // no row.
                    if(!eList.chkboxIncludeAllUsers.equalsIgnoreCase("true"))
                        filter = " AND uid = '" + uid + "'";

                    if(!eList.chkboxIncludeScheduledVitals.equalsIgnoreCase("true"))
                        filter += " AND does_amount != 'Test'";

                    //GET SCHEDULE TODAY
                    String selectQueryTaken = "Select * from Schedule where status = 'T' AND date = '"+ date_today +"' "+filter+" ORDER BY timestamp ASC";
                    // Reuses date_today from onReceive, so taken entries and missed entries refer
                    // to the same day.
                    ArrayList<ScheduledMeds> scheduleTodayListTaken = dbHandler.getScheduleByTimestamp(selectQueryTaken);
                    // Reset for each recipient so that an earlier recipient's list does not carry
                    // over when this query finds nothing. The form is then posted with an empty
                    // medicines field.
                    GLOBAL_MEDICINES_TAKEN = "";

                    if(scheduleTodayListTaken.size() > 0){
                        String medicines = "";

                        for(int x=0; x<scheduleTodayListTaken.size(); x++){
                            ScheduledMeds scheduledMeds = scheduleTodayListTaken.get(x);
                            if(!scheduledMeds.medicine.name.equalsIgnoreCase("")){
                                // Adds taken_time exactly as stored, without the reformatting
                                // applied to missed times.
                                medicines += "<br>" + scheduledMeds.medicine.name + " at " + scheduledMeds.taken_time;
                            }
                        }

                        // The taken form always sends an empty time field.
                        GLOBAL_TIME_TAKEN = "";
                        GLOBAL_MEDICINES_TAKEN = medicines;


                    }

                    try {
                        MultipartUtility multipart = new MultipartUtility
                                (Const.EMAIL_NOTIFICATION_TAKEN,
                                        "UTF-8");

                        multipart.addFormField("email", eList.email);
                        multipart.addFormField("time", GLOBAL_TIME_TAKEN);
                        multipart.addFormField("medicines", GLOBAL_MEDICINES_TAKEN);

                        Log.d("end sched", "finish");

                        multipart.addFormField("ismissed", "endsched");
                        multipart.addFormField("username", GLOBAL_USERNAME);

                        multipart.finish();

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

            }

            // Always true, whatever the posts did; onPostExecute does not read the value.
            return true;

        }

    }

}
