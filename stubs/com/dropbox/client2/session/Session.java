// Stand-in for the old Dropbox Core SDK's Session (com.dropbox.client2, not served here): a session
// is linked while it holds an access token pair.
package com.dropbox.client2.session;

public interface Session {
    enum AccessType { DROPBOX, APP_FOLDER }

    boolean isLinked();

    void unlink();

    AccessTokenPair getAccessTokenPair();
}
