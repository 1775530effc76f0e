// Stand-in for Google Play services' DriveFile (Play services are not served here): a file of the
// stand-in Drive folder, opened for reading or deleted.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    final File file;

    DriveFile(File file) {
        this.file = file;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        Status status = file.isFile() ? Status.SUCCESS : new Status("no such file");
        return new PendingResult<>(DriveApi.contentsResult(new DriveContents(file), status));
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        return new PendingResult<>(file.delete() ? Status.SUCCESS : new Status("not deleted"));
    }

    @Override
    public String toString() {
        return "DriveFile:" + file.getName();
    }
}
