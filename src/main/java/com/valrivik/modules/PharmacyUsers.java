/*
 * Row joining a user to a pharmacy, carrying each side's name, image filename and image bytes. The
 * two ids default to 0 and the byte arrays to null.
 */
package com.valrivik.modules;

public class PharmacyUsers {

    public int id,user_id=0,pharmacy_id=0;
    public String prescriber_code="",date_created="", date_modified="";
    public String user_name="", user_image_filename="";
    public byte[] user_image=null;
    public String pharmacy_name="" ,pharmacy_image_filename="";
    public byte[] pharmacy_image=null;
}
