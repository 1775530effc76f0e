/*
 * Doctor record; its strings default to empty text and the image bytes stay null until assigned.
 */
package com.valrivik.modules;

public class Doctor {
    public int id, is_primary;
    public String doctor_name="", email="", specialty="", phone="", address="", city="", state="", zip_code="", date_created="", date_modified="", notes="", image_filename="";
    public byte[] image=null;
}
