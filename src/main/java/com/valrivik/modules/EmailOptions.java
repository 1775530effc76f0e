/*
 * Notification options record. Checkbox states are kept as strings, not booleans, and the SMS
 * number is a string kept beside an int country code.
 */
package com.valrivik.modules;

public class EmailOptions {

    public int id;
    public String email="", chkboxTime="", chkboxSched="", chkboxVital="", time="",chkboxMissed="", chkboxEndOfDayTaken="", is_sms_enabled="",chkboxIncludeAllUsers="",chkboxIncludeScheduledVitals="";
    public int country_code;
    public String  sms_number="";


}
