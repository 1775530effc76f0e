package com.valrivik.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
    /**
     * Closes c if it is not null. A failed close is only logged, so it can run on an error path
     * or in a finally block without hiding the first failure.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
