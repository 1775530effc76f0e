/*
 * Pharmacy record; its strings default to empty text and the image stays null until set.
 */
package com.valrivik.modules;

public class Pharmacy {
    public int id, is_primary;
    public String pharmacy_name="", pharmacist_name="", pharmacy_code="", phone="", store_number="",address="", city="", state="", zip_code="", date_created="", date_modified="", notes="", image_filename="";
    public byte[] image=null;
}
