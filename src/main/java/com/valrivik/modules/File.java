/*
 * File entry whose id is a string, with a filename and a timestamp.
 */
package com.valrivik.modules;

public class File {

    public String id;
    public String filename, timestamp;
}
