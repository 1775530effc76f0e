package com.valrivik.dropbox;

import android.content.Context;
import android.os.Environment;

import com.valrivik.utils.Alerts;

/**
 * Helpers of the Dropbox backup screens: the network check, its alert, and the local folder that
 * Dropbox downloads go to.
 */
public class Utils {

    public static boolean isOnline(Context context) {
        return Alerts.isNetworkAvailable(context);
    }

    public static void showNetworkAlert(Context context) {
        Alerts.showAlert("Check Your Internet Connection", context);
    }

    /** The app's documents folder "dropbox" on the device storage, ending in "/". */
    public static String getPath() {
        return Environment.getExternalStorageDirectory()
                + "/Android/data/com.valrivik/files/Documents/dropbox/";
    }
}
