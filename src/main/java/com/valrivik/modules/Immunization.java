/*
 * Immunization record for a user; its text fields start empty.
 */
package com.valrivik.modules;

public class Immunization {

    public int id, user_id;
    public String immunization="", immunization_type="", facility_name="", date="";

}
