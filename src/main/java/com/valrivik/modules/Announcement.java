/*
 * Record counting how often an announcement was viewed; the numbers start at 0 and the timestamp
 * starts empty.
 */
package com.valrivik.modules;

public class Announcement {

    public int id=0;
    public int announcementid=0;
    public int timesviewed=0;
    public String timestamp="";

}
