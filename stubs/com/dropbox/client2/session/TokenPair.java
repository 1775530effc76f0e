// Stand-in for the old Dropbox Core SDK's TokenPair (com.dropbox.client2, not served here).
package com.dropbox.client2.session;

public class TokenPair {
    public final String key;
    public final String secret;

    public TokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
