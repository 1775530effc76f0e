/*
 * Emergency contact for a user; the strings and the image bytes start null.
 */
package com.valrivik.modules;

public class EmergencyContact {
    public int id, user_id;
    public String name, phone, email, relationship, image_filename;
    public byte[] image=null;
}
