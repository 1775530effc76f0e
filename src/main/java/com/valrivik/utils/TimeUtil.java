/*
 * Works out the span between clock times given as "hh:mm aa" text, in fractional hours, and shifts
 * such a time by a number of minutes. Both difference methods parse their times with DateUtil's
 * time pattern onto the same base day, wrap a negative span by adding a day, and split the result
 * into hours and minutes. addTime instead joins a date and a time, adds minutes through Calendar
 * and returns only the new time.
 */
package com.valrivik.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    /**
     * Measures from date, a "hh:mm aa" time, up to 11:00 pm. Minutes are added as a fraction of
     * an hour: 2 h 30 min gives 2.5. Any exception returns 0.
     */
    public  static float getTimeDifference(String date){

        float value=0;
        long diff=0;

        try {
            SimpleDateFormat format = new SimpleDateFormat(DateUtil.getTimeFormat());
            Date d1 = format.parse(date);
            // Both values parse onto the same base day, so their difference is only the clock
            // distance.
            Date d2 = format.parse("11:00 pm");

             diff = d2.getTime() - d1.getTime();

            // Times after 11:00 pm wrap to the next day: from 11:30 pm the raw span is -30
            // minutes, and adding 24 hours gives 23.5.
            if (diff < 0){
                diff += 24 * 60 * 60 * 1000;
            }

            long diffDays = diff / (24 * 60 * 60 * 1000);
            diff = diff - ( (int) diffDays * 24 * 60 * 60 * 1000 );

            int diffHours = (int)(diff / (60 * 60 * 1000));
            int diffMinutes = (int) (diff-(diffHours * 60 * 60 * 1000 )) / (60 * 1000);

            value = diffMinutes/60f + diffHours;


        }catch (Exception ee){
            ee.printStackTrace();
        }

        return value;
    }

    /**
     * Minutes are added as a fraction of an hour. For example, 2 h 45 min gives 2.75.
     */
    public  static float getTimeDifferenceByTimesDaily(String stratTime,String endTime){
        float value=0;
        long diff=0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DateUtil.getTimeFormat());
            Date d1 = format.parse(stratTime);
            Date d2 = format.parse(endTime);
            diff = d2.getTime() - d1.getTime();

            // Equal times give 0, not 24; a start of 10:00 pm and an end of 12:45 am give -21 h 15
            // min, which wraps to 2 h 45 min.
            if (diff < 0){
                diff += 24 * 60 * 60 * 1000;
            }
            long diffDays = diff / (24 * 60 * 60 * 1000);
            diff = diff - ( (int) diffDays * 24 * 60 * 60 * 1000 );

            int diffHours = (int)(diff / (60 * 60 * 1000));
            int diffMinutes = (int) (diff-(diffHours * 60 * 60 * 1000 )) / (60 * 1000);

            value = diffMinutes/60f + diffHours;


        }catch (Exception ee){
            ee.printStackTrace();
        }
        return value;
    }

    public static String addTime(float splitTime,String date,String dateDayandMonth){
        // The fraction is cut off, so 90.7 adds 90 minutes.
        int minutes = (int) splitTime;
        try {
            // dateDayandMonth must be in the MMM dd yyyy form; it is joined to the time with a
            // space to match this pattern.
            SimpleDateFormat formatDate = new SimpleDateFormat(DateUtil.getDateFormat()+" "+DateUtil.getTimeFormat());
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getTimeFormat());
            String dateTime = dateDayandMonth+" "+date ;
            String endOfDayDateTime = dateDayandMonth+" "+"11:59 pm";

            Date date1 = formatDate.parse(dateTime);
            formatDate.parse(endOfDayDateTime);

            Calendar c = Calendar.getInstance();
            c.setTime(date1);
            c.add(Calendar.MINUTE, minutes);
            // Only the lower-cased time is returned, so crossing midnight wraps: 11:30 pm plus 60
            // minutes gives 12:30 am, and the change of date is lost.
            return sdf.format(c.getTime()).toLowerCase();
        }catch (Exception ee){
            // On any parse failure, the time argument comes back unchanged.
            return date;
        }
    }
}
