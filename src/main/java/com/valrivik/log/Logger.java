/*
 * Thin static wrappers that pass a tag and message straight to Android's Log at the error, debug
 * and info levels.
 */
package com.valrivik.log;

import android.util.Log;

public class Logger {

    /** Error log.*/
    public static void errorLog(String tag, String message) {
        Log.e(tag, message);
    }

    /** debug log.*/
    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }

    /** INFO log.*/
    public static void infoLog(String tag, String message) {
        Log.i(tag, message);
    }
}
