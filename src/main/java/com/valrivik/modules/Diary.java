/*
 * Diary entry with notes, date and timestamp strings, which start null.
 */
package com.valrivik.modules;

public class Diary {
    public int id,uid;
    public  String notes,date,timestamp;
}
