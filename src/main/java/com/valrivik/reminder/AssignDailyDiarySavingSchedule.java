/*
 * Moves the pending daily diary text from shared preferences into the notes of today's newest Test
 * row when a broadcast arrives. onReceive stores the context, calls goAsync so the broadcast stays
 * open, and starts the inner AsyncTask, which does the database work off the main thread. The task
 * clears the saved text after the update, and also when there was no text. If no Test row exists
 * for today, it returns early and the text stays for a later run. onPostExecute ends the broadcast
 * only after the background work is done.
 */
package com.valrivik.reminder;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.valrivik.database.DataHelper;
import com.valrivik.modules.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AssignDailyDiarySavingSchedule extends BroadcastReceiver {
    /**
     * Both fields are set in onReceive before the task starts, and the inner non-static task class
     * reads them.
     */
    Context ctx;
    PendingResult pendingResult;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Here123", "refresh Notification Schedule");
        ctx = context;
        // Keeps the broadcast alive until onPostExecute.
        pendingResult = goAsync();
        asyncProcess asyncProcess = new asyncProcess();
        asyncProcess.execute();

    }

    public class asyncProcess extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Log.d("Scheduling", "Daily Diary saving");
            SharedPreferences pref = ctx.getSharedPreferences("MST", 0);
            //Get Shared Prefferences Data
            String daily_diary = pref.getString("daily_diary", "");

            if (!daily_diary.equalsIgnoreCase("")) {

                //Save Daily Diary notes in test table
                String notes = daily_diary;
                Calendar c6 = Calendar.getInstance();

                // The date text uses a three-letter month, two-digit day and four-digit year in
                // the device's default locale, and it must equal the date column stored in Test
                // for a row to match.
                SimpleDateFormat df6F = new SimpleDateFormat("MMM dd yyyy");
                CharSequence testDate = df6F.format(c6.getTime());

                // Descending timestamp order with LIMIT 1 picks the newest Test row of today, if
                // there is one.
                String query1 = "Select * from Test where date='" + testDate + "' order by timestamp DESC LIMIT 1";
                android.util.Log.d("QRY INSERT/UPDTE", query1);

                DataHelper dh = new DataHelper(ctx);

                Test test = dh.getTestByQuery(query1);
                if (test != null) {

                    ContentValues cv = new ContentValues();
                    cv.put("notes", notes);
                    // Only the notes column is written, and the row is located by the date read
                    // back from the matched row.
                    dh.updateTestByDate(test.date, cv);
                } else {
                    // Returning here skips the clearing below, so the diary text stays in
                    // preferences and is saved by a later broadcast once a Test row for today
                    // exists.
                    return true;
                }
            }
            // Reached after a successful update or when no text was pending, so the preference
            // always ends up empty on these paths.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("daily_diary", "");
            editor.commit();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // finish must run exactly once for the goAsync result, so it is called here after
            // doInBackground has returned.
            pendingResult.finish();
        }
    }
}
