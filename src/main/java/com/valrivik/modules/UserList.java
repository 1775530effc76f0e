/*
 * Holds one user's profile as public fields for direct reads and writes. Most are strings that
 * default to "", so they can be compared without a null check; image_filename and image start as
 * null.
 */
package com.valrivik.modules;

public class UserList {

    public int id = 0;
    public String user_name = "";
    /**
     * AddReminder treats "T", in any case, as active, and notification "on" as enabled.
     */
    public String isActive = "";
    public String birthdate = "";
    public String phone = "";
    public String email = "";
    public String address = "";
    public String city = "";
    public String zip_code = "";
    public String date_created = "";
    public String date_modified = "";
    public String notification = "";
    public String image_filename;
    public byte[] image = null;

    public String gender = "";
    public String blood_type = "";
}
