/*
 * Broadcast receiver whose onReceive does nothing, so every broadcast delivered to it is ignored.
 */
package com.valrivik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleRepeater extends BroadcastReceiver {
    public ScheduleRepeater() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
