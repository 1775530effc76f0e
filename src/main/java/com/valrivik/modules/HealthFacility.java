/*
 * Facility stay for a user, linking doctor and surgery ids with dates and contact text.
 */
package com.valrivik.modules;

public class HealthFacility {

    public int id,user_id,doctor_id,surgery_id;
    public String date_admitted,date_discharged,date,surgery_name,doctor_name,faclity_name,address,phone;

}
