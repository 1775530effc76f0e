/*
 * Family illness entry for a user, holding name, relationship and illness.
 */
package com.valrivik.modules;

public class FamilyHistory {

    public int id, user_id;
    public String name, relationship, illness;
}
