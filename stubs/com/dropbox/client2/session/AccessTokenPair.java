// Stand-in for the old Dropbox Core SDK's AccessTokenPair (com.dropbox.client2, not served here).
package com.dropbox.client2.session;

public class AccessTokenPair extends TokenPair {
    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
