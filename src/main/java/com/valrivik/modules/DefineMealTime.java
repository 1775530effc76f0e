/*
 * Meal time record with one string per meal slot plus a timestamp, all starting null.
 */
package com.valrivik.modules;

public class DefineMealTime {

    public int id=0;
    public String breakfast, lunch, dinner, mid_morning, mid_afternoon, evening, bedtime, custom, Extra, timestamp;

}
