/*
 * Refreshes medication reminders once per service start, synchronously in onCreate, then stops
 * itself. First, for each medicine whose stop value is 5555, it inserts 30 more days of schedule
 * rows each time a non-zero multiple of 30 days has passed since its created date. It then loads
 * pending ('P') schedule rows from now up to 01:00 ten days ahead and cancels every existing
 * schedule notification. Finally it reschedules only the rows due within the next 48 hours. The
 * two timestamp parsers turn "yyyy-MM-dd HH:mm" text into local epoch milliseconds for that
 * comparison.
 */
package com.valrivik.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrivik.database.DataHelper;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.ScheduledMeds;
import com.valrivik.reminder.AddReminder;
import com.valrivik.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ServiceSetReminder extends Service {

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // To get Pending meds of today
        DataHelper dh = new DataHelper(this);

        try
        {
            // Every medicine is loaded, and the refill check below decides per row. Any exception
            // ends the whole refill pass, but the reminder rebuild below still runs.
            List<Medicine> medicineList = dh.getMedicine("SELECT * FROM Medicine");

            for(int i=0; i < medicineList.size(); i++)
            {
                Medicine med = medicineList.get(i);


                if(med.stop == 5555) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat table_date = new SimpleDateFormat(
                            DateUtil.getDateFormat());
                    String every_month_check_date = table_date.format(c.getTime());

                    int days_diffrance = DateUtil.daysBetween(med.created_date, every_month_check_date);
                    // Worked example: 60 days since creation gives 60 % 30 == 0, so rows are
                    // added. 45 days or 0 days (created today) add nothing.
                    if (days_diffrance != 0 && days_diffrance % 30 == 0) {
                        for (int m = 0; m < 30; m++) {
                            if (m == 0) {

                                // created_date on the medicine object is overwritten on each
                                // iteration, covering today and the next 29 days, and each version
                                // is inserted as a schedule row for the same medicine id.
                                med.created_date = every_month_check_date;

                            } else {

                                med.created_date = DateUtil.addDay(m, every_month_check_date);


                            }

                            dh.insertIntoSchedule(med, med.id);

                        }

                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        List<ScheduledMeds> todayMeds = new ArrayList<ScheduledMeds>();

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat(
                DateUtil.getTimeStampFormat());

        String dateTime = formatter.format(cal.getTime());
        try
        {
            Calendar calAfter = Calendar.getInstance();
            // The upper bound is 01:00:00 today, and it is moved 10 days ahead below. The "hh"
            // pattern prints this hour as "01", the same as a 24-hour pattern would.
            calAfter.set(Calendar.HOUR_OF_DAY, 1);
            calAfter.set(Calendar.MINUTE, 0);
            calAfter.set(Calendar.SECOND, 0);

            String dateTimeAfter = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss").format(calAfter.getTime());

            //Here is after 10 days date
            dateTimeAfter = DateUtil.addDayTimeStamp(10,dateTimeAfter);


            todayMeds = dh.getScheduleForToday("Select * from Schedule WHERE timestamp >='"+dateTime+"' AND timestamp<='"+dateTimeAfter+"' AND status='P'");

        }catch (Exception e)
        {
            // If building the upper bound throws, the fallback loads every pending row from now
            // on, with no end date.
            todayMeds = dh.getScheduleForToday("Select * from Schedule WHERE timestamp >='"+dateTime+"' AND status='P'");
            e.printStackTrace();
        }


        // All existing notifications are cancelled first, so only the rows accepted below end up
        // scheduled and none are scheduled twice.
        dh.cancelAllSchedulesNotification();

        for (int i = 0; i < todayMeds.size(); i++)
        {
            try {
                ScheduledMeds med = todayMeds.get(i);
                int sch_id = med.id;
                int med_id = med.uid;
                String name = med.time;
                String date = med.medicine.created_date;
                String timestamp = med.timestamp;

                // Both values come from the same parsing logic, so "now" and the due time are
                // compared as local calendar times with the seconds field set to 0.
                long old_time = showCurrentTimeConversion(dateTime);
                long new_time = showTimeConversion(timestamp);
                // 172,800,000 ms is 48 hours. A row due in three days passes the ten-day query but
                // is not scheduled here.
                Date current = new Date(new Date().getTime() + 172800000 );

                // Rows already in the past are skipped, and the per-row catch skips any row whose
                // timestamp can't be parsed.
                if(new_time >= old_time) {
                    Date expires = new Date(new_time);
                    if (expires.before(current)) {
                        AddReminder.scheduleNotification(null, 0, sch_id, this);
                    }
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }

        stopSelf();
    }


    /**
     * Joins a time string in DateUtil's time format to a date string in its date format and
     * returns the result in the timestamp format. The time is normalised to HH:mm:ss and appended
     * to the date with no separator, matching the combined parse pattern. If anything fails to
     * parse, it returns the current time.
     */
    String getTimeStamp(String time,String date_from) {
        String datetime = "";


        try {
            SimpleDateFormat pre_date = new SimpleDateFormat("HH:mm:ss");

            Date date = new SimpleDateFormat(DateUtil.getTimeFormat()).parse(time);
            SimpleDateFormat new_date = new SimpleDateFormat(DateUtil.getDateFormat()+"HH:mm:ss");


            String mm = pre_date.format(date);

            date = new_date.parse(date_from+mm);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            SimpleDateFormat sdf = new SimpleDateFormat(
                    DateUtil.getTimeStampFormat());

            datetime = sdf.format(calendar.getTime());

        } catch (Exception e) {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    DateUtil.getTimeStampFormat());


            datetime = sdf.format(new Date()).toString();
        }
        return datetime;
    }

    /**
     * Expects the date and time separated by a single space, with the date split by dashes and the
     * time by colons. The month is made zero-based for Calendar, and anything after the minutes is
     * ignored. A shorter string throws, which the caller's per-row catch absorbs.
     */
    private long showTimeConversion(String timeStamps) {

        String[] values;
        values = timeStamps.split(" ");
        for (int i = 0; i < values.length; i++) {

        }

        String date = values[0];
        String time = values[1];
        int year = Integer.parseInt(date.split("-")[0]);
        int month = Integer.parseInt(date.split("-")[1]) - 1;
        int day = Integer.parseInt(date.split("-")[2]);

        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);


        Calendar mycalendar = new GregorianCalendar();
        mycalendar.set(Calendar.YEAR, year);
        mycalendar.set(Calendar.MONTH, month);
        mycalendar.set(Calendar.DAY_OF_MONTH, day);
        mycalendar.set(Calendar.HOUR_OF_DAY, hour);
        mycalendar.set(Calendar.MINUTE, minute);
        mycalendar.set(Calendar.SECOND, 0);

        return mycalendar.getTimeInMillis();
    }

    /**
     * Parses the same way as showTimeConversion, and is used for the current-time side of the
     * comparison.
     */
    private long showCurrentTimeConversion(String timeStamps) {

        String[] values;
        values = timeStamps.split(" ");
        for (int i = 0; i < values.length; i++) {

        }

        String date = values[0];
        String time = values[1];
        int year = Integer.parseInt(date.split("-")[0]);
        int month = Integer.parseInt(date.split("-")[1]) - 1;
        int day = Integer.parseInt(date.split("-")[2]);

        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);


        Calendar mycalendar = new GregorianCalendar();
        mycalendar.set(Calendar.YEAR, year);
        mycalendar.set(Calendar.MONTH, month);
        mycalendar.set(Calendar.DAY_OF_MONTH, day);
        mycalendar.set(Calendar.HOUR_OF_DAY, hour);
        mycalendar.set(Calendar.MINUTE, minute);
        mycalendar.set(Calendar.SECOND, 0);

        return mycalendar.getTimeInMillis();
    }
}
