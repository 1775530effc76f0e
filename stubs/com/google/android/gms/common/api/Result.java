// Stand-in for Google Play services' Result (Play services are not served here): what a call hands back.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
