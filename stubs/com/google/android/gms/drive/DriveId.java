// Stand-in for Google Play services' DriveId (Play services are not served here): names a file or
// folder of the stand-in Drive folder.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(file);
    }

    @Override
    public String toString() {
        return "DriveId:" + file.getName();
    }
}
