/*
 * Surgery record for a user with admission and release dates, doctor, place and implants.
 */
package com.valrivik.modules;

public class SurgeryHistory {

    public int id, user_id;
    public String date_admission, date_released, surgery, doctors_name, where, implants;
}
