/*
 * A plain record of one symptom: its id, text and owning user_id.
 */
package com.valrivik.modules;

public class SymptomList {

    public int id;
    public String symptom;
    public int user_id;


}
