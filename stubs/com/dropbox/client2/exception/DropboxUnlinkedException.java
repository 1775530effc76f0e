// Stand-in for the old Dropbox Core SDK's DropboxUnlinkedException (com.dropbox.client2, not served
// here): a call made by a session that is not linked.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
    public DropboxUnlinkedException() {
        super("Dropbox session is not linked");
    }
}
