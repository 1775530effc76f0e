// Stand-in for the old Dropbox Core SDK's ProgressListener (com.dropbox.client2, not served here).
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
