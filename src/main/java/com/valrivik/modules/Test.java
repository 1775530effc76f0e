/*
 * A plain record of one test result: name, result, unit, notes, owning uid, date, time and
 * timestamp strings, and optional image bytes with a file name.
 */
package com.valrivik.modules;

public class Test {

    public int id;
    public String test;
    public String result;
    public String notes;
    public String unit;
    public int uid;
    public String date;
    public String time;
    public String timestamp;
    public String image_filename;
    public byte[] image = null;

}
