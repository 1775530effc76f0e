/*
 * Dated note for a user id, with empty-string defaults.
 */
package com.valrivik.modules;

public class Notes {
    public int id,uid;
    public String notes="";
    public String date="";
   public String  Extra="";
}
