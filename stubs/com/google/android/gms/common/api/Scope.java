// Stand-in for Google Play services' Scope (Play services are not served here).
package com.google.android.gms.common.api;

public final class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
