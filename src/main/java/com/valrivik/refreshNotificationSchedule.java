/*
 * Re-arms scheduled notifications when a broadcast arrives. onReceive stores the context and calls
 * goAsync, then starts asyncRefreshSchedule. On a background thread that task resets the
 * "isEmailSentEnd" preference to "false" and has DataHelper set up the schedule notifications and
 * the end e-mail schedule notification again. onPostExecute then finishes the pending broadcast.
 */
package com.valrivik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.valrivik.database.DataHelper;

public class refreshNotificationSchedule extends BroadcastReceiver {

    Context ctx;
    PendingResult pendingResult;
    public static String NOTIFICATION_ID = "notification-id";
    @Override
    public void onReceive(Context context, Intent intent) {

            Log.d("Here123", "refresh Notification Schedule");
        ctx = context;
        // Keeps the broadcast alive until onPostExecute, so the process is not dropped before
        // the notifications are re-armed.
        pendingResult = goAsync();
        new asyncRefreshSchedule().execute();

    }

    public class asyncRefreshSchedule extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Boolean doInBackground(String...params) {
            Log.d("isRefreshing", "asyncRefreshSchedule");


            SharedPreferences sp = ctx.getSharedPreferences("MST", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed  = sp.edit();

            ed.putString("isEmailSentEnd", "false");
            // commit writes synchronously, so the flag is stored before the schedules are set up.
            ed.commit();

            DataHelper dataHelper = new DataHelper(ctx);
            dataHelper.setupScheduleNotification(ctx);
            dataHelper.setupEndEmailScheduleNotification();

            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            pendingResult.finish();
        }
    }

}
