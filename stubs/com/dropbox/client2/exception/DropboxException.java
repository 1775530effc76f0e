// Stand-in for the old Dropbox Core SDK's DropboxException (com.dropbox.client2, not served here).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
