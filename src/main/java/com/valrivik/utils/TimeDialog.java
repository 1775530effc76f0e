/*
 * Opens a time picker set to the current hour and minute in 12-hour mode, and writes the chosen
 * time into the given TextView as the hour, two-digit minutes and an AM or PM marker.
 */
package com.valrivik.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimeDialog {
    public static void showTimeDialog(TextView view, Context context) {
        int hour;
        int min;
        Calendar currentTime = Calendar.getInstance();

        hour = currentTime.get(Calendar.HOUR_OF_DAY);

        min = currentTime.get(Calendar.MINUTE);

        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {

                String aa;
                int hour12;
                // The picker reports i as 0 to 23 and i1 as minutes. The branches map 0 to 12 AM,
                // 12 to 12 PM, 13 to 23 to 1 to 11 PM, and leave 1 to 11 unchanged with AM, so
                // 18:05 becomes 6:05 PM.
                if (i > 12) {
                    hour12 = i - 12;
                    aa = "PM";
                } else if (i == 0) {
                    aa = "AM";
                    hour12 = i + 12;
                }else if (i == 12){
                    aa = "PM";
                    hour12 = i;
                }else {
                    aa = "AM";
                    hour12 = i;
                }
                String set = "00";
                if (i1 < 10) set = "0" + i1;
                else set = String.valueOf(i1);

                Log.d("ssssss", i + ":" + i1);

                // The hour has no leading zero, so 9:05 AM is written rather than 09:05 AM.
                view.setText( hour12 + ":" + set + " " + aa);

            }

        }, hour, min, false);
        tpd.setTitle("Select Time");

        tpd.show();


    }



}
