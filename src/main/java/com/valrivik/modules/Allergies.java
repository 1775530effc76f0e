/*
 * Allergy record tied to a user_id; its strings have no initializer and start null.
 */
package com.valrivik.modules;

public class Allergies {
    public int id;
    public int user_id;
    public String allergy,allergy_type,treatment,notes;
}
