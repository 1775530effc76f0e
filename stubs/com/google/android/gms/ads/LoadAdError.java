// Stand-in for the AdMob SDK's LoadAdError (the ads SDK is not served here): why no ad came.
package com.google.android.gms.ads;

public class LoadAdError {
    final int code;
    final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
