/*
 * Pairs a user id with a user name that defaults to "".
 */
package com.valrivik.modules;

public class Users {
    public int uid;
    public String user_name = "";
}
