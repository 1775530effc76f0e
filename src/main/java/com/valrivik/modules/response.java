/*
 * Five string fields, each defaulting to "", for an OS type, server id, number, timestamp and
 * backup text.
 */
package com.valrivik.modules;

public class response {
    public String ostype = "";
    public String serverid = "";
    public String snumber = "";
    public String timestamp = "";
    public String backuptext = "";
}
