/*
 * Converts between date or time strings and Calendar values using fixed SimpleDateFormat patterns,
 * which the getters near the end supply, so callers and these methods agree on one text form per
 * kind of value. The add methods parse a string, shift one Calendar field and format the result
 * back with the same pattern, returning the input unchanged when anything throws. The daysBetween
 * pair parse two strings and count calendar days between them. Each call builds its own formatter,
 * and parsing and Calendar arithmetic use the default locale and time zone.
 */
package com.valrivik.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /**
     * Parses text in the "MMM dd yyyy" pattern using the default locale's month names. A parse
     * failure throws an IllegalArgumentException.
     */
    public static Calendar stringToCalendar(String date){
        SimpleDateFormat formatter = new SimpleDateFormat(getDateFormat());
        Date date2 = null;
        try {
            date2 = formatter.parse(date);
        } catch (ParseException e) {
            // Wrapping the checked exception lets daysBetween call this without declaring it; one
            // bad string makes the whole daysBetween call throw.
            throw new IllegalArgumentException(e);
        }
        // The parsed value has no time fields, so the Calendar holds midnight in the default time
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date2);
        return cal;
    }

    public static int daysBetween(String String1, String String2){

        Calendar date1 = stringToCalendar(String1);
        Calendar date2 = stringToCalendar(String2);

        long time1 = date1.getTimeInMillis();
        long time2 = date2.getTimeInMillis();

        long diff = time2 - time1;

        // TimeUnit truncates toward zero, so a 23-hour span, as across a clock change that
        // shortens a day, gives 0 here, and so does -23 hours.
        int diffInDays = (int) TimeUnit.MILLISECONDS.toDays(diff);

        date1.add(Calendar.DAY_OF_MONTH, diffInDays);

        // Calendar arithmetic restores whole calendar days: for two midnights 23 hours apart,
        // date1 plus 0 days is still before date2, so the count becomes 1; for 25 hours apart,
        // toDays gives 1 and date1 plus 1 day equals date2, so nothing changes.
        if ( date1.before(date2) ) {
            date1.add(Calendar.DAY_OF_MONTH,1);
            diffInDays++;

        }
        // Handles the reverse order: when date2 lies 23 hours before date1, toDays gives 0, date1
        // is after date2, and the result becomes -1.
        if (date1.after(date2)){
            diffInDays = diffInDays - 1;
        }

        return diffInDays;
    }

    public static Calendar stringToCalendarDDMMYYYY(String date){
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date2 = null;
        try {
            date2 = formatter.parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date2);
        return cal;
    }

    /**
     * Repeats the daysBetween counting steps for dd-MM-yyyy strings, so the same clock-change
     * corrections apply.
     */
    public static int daysBetweenDDMMYYYY(String String1, String String2){

        Calendar date1 = stringToCalendarDDMMYYYY(String1);
        Calendar date2 = stringToCalendarDDMMYYYY(String2);

        long time1 = date1.getTimeInMillis();
        long time2 = date2.getTimeInMillis();

        long diff = time2 - time1;

        int diffInDays = (int) TimeUnit.MILLISECONDS.toDays(diff);

        date1.add(Calendar.DAY_OF_MONTH, diffInDays);

        if ( date1.before(date2) ) {
            date1.add(Calendar.DAY_OF_MONTH,1);
            diffInDays++;

        }
        if (date1.after(date2)){
            diffInDays = diffInDays - 1;
        }

        return diffInDays;
    }

    /**
     * Adds count days, or subtracts them when count is negative; a null or unparseable date
     * returns date as given.
     */
    public static String addDay(int count, String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
            Date dateObj = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(dateObj);
            // Adding to DAY_OF_YEAR carries over month and year boundaries, so 3 days past the
            // 30th of a 31-day month lands on the 2nd of the next month.
            c.add(Calendar.DAY_OF_YEAR, count);
            return  sdf.format(c.getTime());

        } catch (Exception ee) {
            return date;
        }
    }

    /**
     * Same as addDay for the timestamp pattern, so the time of day is kept in the result.
     */
    public static String addDayTimeStamp(int count, String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getTimeStampFormat());
            Date dateObj = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(dateObj);
            c.add(Calendar.DAY_OF_YEAR, count);
            return  sdf.format(c.getTime());

        } catch (Exception ee) {
            return date;
        }
    }

    public static String addMonth(int count, String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
            Date dateObj = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(dateObj);
            // Calendar clamps the day: adding one month to the 31st of a month followed by a
            // 30-day month gives the 30th.
            c.add(Calendar.MONTH, count);
            return  sdf.format(c.getTime());

        } catch (Exception ee) {
            return date;
        }
    }

    // The first argument is used both as first day of week and as day of week; the third is unused.
    public static String getSecondSundayOfMarch(int dayOfWeek,int month,int day) {

        // Year comes from the current date. Calendar.MONTH is 0-based, and the second
        // occurrence of the day of week in the month is chosen.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month);
        calendar.setFirstDayOfWeek(dayOfWeek);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);

        // Only the date pattern is applied, so the time of day is dropped from the result.
        SimpleDateFormat sdf = new SimpleDateFormat( getDateFormat() );

        return sdf.format(calendar.getTime());
    }

        /**
         * Same as addMonth, with the timestamp pattern, so the time of day is kept.
         */
        public static String addMonthTimeStamp(int count, String date) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(getTimeStampFormat());
                Date dateObj = sdf.parse(date);

                Calendar c = Calendar.getInstance();
                c.setTime(dateObj);
                c.add(Calendar.MONTH, count);
                return  sdf.format(c.getTime());

            } catch (Exception ee) {
                return date;
            }
        }

    /**
     * Same steps and fallback as addMonth.
     */
    public static String getAddMonthDate(int count, String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
            Date fromDate = sdf.parse(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDate);
            cal.add(Calendar.MONTH, count);
            return  sdf.format(cal.getTime());

        } catch (Exception ee) {
            return date;
        }


    }

    public  static  String addYear(int year, String date){

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
            Date dateObj = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(dateObj);
            // Clamping also applies here: adding one year to the 29th of February gives the 28th
            // in a non-leap year.
            c.add(Calendar.YEAR, year);
            return  sdf.format(c.getTime());

        } catch (Exception ee) {
            return date;
        }
    }

    /**
     * Same as addYear, with the timestamp pattern.
     */
    public  static  String addYearTimeStamp(int year, String date){

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getTimeStampFormat());
            Date dateObj = sdf.parse(date);

            Calendar c = Calendar.getInstance();
            c.setTime(dateObj);
            c.add(Calendar.YEAR, year);
            return  sdf.format(c.getTime());

        } catch (Exception ee) {
            return date;
        }
    }

public static String getDateFormat(){return "MMM dd yyyy";}
public static String getBackupDateFormat(){return "MM-dd-yyyy hh:mm aa";}
public static String getTimeFormat() {return "hh:mm aa" ;}
public static String getTimeSCFormat() {return "HH:mm aa" ;}

/**
 * The 24-hour form produced by the TimeStamp methods and by getTimeStampAa.
 */
public static String getTimeStampFormat() {return "yyyy-MM-dd HH:mm:ss" ;}

    /**
     * Merges a "hh:mm aa" time and a "MMM dd yyyy" date into one "yyyy-MM-dd HH:mm:ss" timestamp.
     */
    public static String getTimeStampAa(String time,String date){

        try {

            SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm:ss");

            SimpleDateFormat sdft = new SimpleDateFormat(getTimeFormat());

            Date tempTime = sdft.parse(time);

            // Rewrites the 12-hour time as 24-hour text, e.g. 02:30 pm becomes 14:30:00, so the
            // combined pattern needs no AM/PM field.
            String unformattedTime  = sdftime.format(tempTime);

            // The pattern has no separator between year and hour because date and time are joined
            // directly on the next line.
            SimpleDateFormat sdf = new SimpleDateFormat( getDateFormat()+"HH:mm:ss");
            Date myCoolDate = sdf.parse(date+unformattedTime);

            Calendar c = Calendar.getInstance();
            c.setTime(myCoolDate);

            SimpleDateFormat usableDate = new SimpleDateFormat(getTimeStampFormat());

            return (usableDate.format(c.getTime()));

        } catch (Exception ee) {
            ee.printStackTrace();

            SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm:ss");

            SimpleDateFormat sdft = new SimpleDateFormat(getTimeFormat());

            Date tempTime = null;

            try {
                tempTime = sdft.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String unformattedTime  = sdftime.format(tempTime);

            SimpleDateFormat sdf = new SimpleDateFormat( getDateFormat()+"HH:mm:ss");
            Date myCoolDate = null;
            try {
                myCoolDate = sdf.parse(date+unformattedTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar c = Calendar.getInstance();
            c.setTime(myCoolDate);

            SimpleDateFormat usableDate = new SimpleDateFormat(getTimeStampFormat());

            return (usableDate.format(c.getTime()));

        }

    }

    public static int getDaysInMonth(int month,int year){

        // Stays 0 for a month outside 0 to 11, which returns early, and when the Calendar call
        // throws.
        int days = 0;
         /*jan@00
          feb@01
          mar@02
          apr@03
          may@04
          jun@05
          july@06
          aug@07
          sep@008
          oct@009
          nov@0010
          dec@0011
         */
        if (month < 0 || month >= 12)
            return days;

        try {
            Calendar cal = Calendar.getInstance();
            // Setting day 1 keeps the chosen month: if the current day of month were left in
            // place, asking for February on the 31st would roll into March and report March's
            // length.
            cal.set(year, month, 1);
            days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        }catch (Exception ee){
               ee.printStackTrace();
               return days;
        }
        return days;

    }

}
