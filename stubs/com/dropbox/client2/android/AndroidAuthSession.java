// Stand-in for the old Dropbox Core SDK's AndroidAuthSession (com.dropbox.client2, not served here).
// Authentication is a plain stand-in: startAuthentication opens no screen and counts as approved at
// once; finishAuthentication (on the caller's next resume, as with the real one) then links the
// session with a local token pair.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
    private AccessTokenPair accessTokenPair;
    private boolean approved;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        approved = true;
    }

    public boolean authenticationSuccessful() {
        return approved;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!approved) {
            throw new IllegalStateException("authentication was not started");
        }
        approved = false;
        accessTokenPair = new AccessTokenPair("local-key", "local-secret");
        return "local-user";
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }

    @Override
    public void unlink() {
        accessTokenPair = null;
    }

    @Override
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
