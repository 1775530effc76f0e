// Stand-in for the old Dropbox Core SDK's AppKeyPair (com.dropbox.client2, not served here).
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair {
    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
