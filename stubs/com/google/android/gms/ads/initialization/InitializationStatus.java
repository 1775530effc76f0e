// Stand-in for the AdMob SDK's InitializationStatus (not served here): carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
