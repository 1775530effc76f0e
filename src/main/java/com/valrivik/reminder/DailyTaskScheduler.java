/*
 * Handles a broadcast by having DataHelper set up schedule notifications with the receiving
 * context, synchronously inside onReceive.
 */
package com.valrivik.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valrivik.database.DataHelper;

public class DailyTaskScheduler extends BroadcastReceiver {

    Context ctx;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("DAILYTASK", "onReceive");

        ctx = context;

        DataHelper dh = new DataHelper(ctx);

        dh.setupScheduleNotification(ctx);

    }
}
