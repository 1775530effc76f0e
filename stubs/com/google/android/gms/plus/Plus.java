// Stand-in for Google Play services' Plus API entry (Play services are not served here).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api("Plus.API");
}
