/*
 * Cancels a notification when an UPDATE_ACTION broadcast arrives; the id comes from the intent's
 * notification_id extra, so the sender must put the id the notification was posted with.
 */
package com.valrivik;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "Update" action of the new-version notification and takes that notification away.
 */
public class ActionReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("UPDATE_ACTION".equals(intent.getAction())) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing notification_id extra falls back to 0, so only a notification posted with
            // id 0 would then be cancelled.
            manager.cancel(intent.getIntExtra(NOTIFICATION_ID, 0));
        }
    }
}
