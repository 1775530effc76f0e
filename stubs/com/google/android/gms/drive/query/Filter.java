// Stand-in for Google Play services' Drive query Filter (Play services are not served here).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
