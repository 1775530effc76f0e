/*
 * Process-wide mutable static values shared across the app's classes.
 */
package com.valrivik;

public class ConfigSetting {


    public static int id = 0;
    public static String user_name = "";
    public static String selectedFragment = "";
    public static String color2;
}
