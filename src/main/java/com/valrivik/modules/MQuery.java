/*
 * Stored query text with a user id, a datetime and an extra field.
 */
package com.valrivik.modules;

public class MQuery {

    public int id,uid;
    public String query="",datetime="",Extra="";
}
