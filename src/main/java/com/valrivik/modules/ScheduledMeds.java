/*
 * One scheduled dose of a medicine for a user on a date and time, with status and taken time.
 */
package com.valrivik.modules;

public class ScheduledMeds {
    public int id,uid,mid;
    public String dose_qty="";
    public String date="";
    public String time="";
    public  String status="";
    public String taken_time="";
    public String timestamp="";    public String does_amount="";
    public Medicine medicine;
    public String taken_date = "";

    /**
     * Creates an empty Medicine, so medicine is non-null right after construction.
     */
    public ScheduledMeds() {
        medicine = new Medicine();
    }
}
