// Stand-in for Google Play services' Drive Metadata (Play services are not served here): read off a
// file of the stand-in Drive folder (created = last written; nothing is ever trashed).
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public class Metadata {
    final File file;

    Metadata(File file) {
        this.file = file;
    }

    public Metadata freeze() {
        return new Metadata(file);
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }

    public String getTitle() {
        return file.getName();
    }

    public String getOriginalFilename() {
        return file.getName();
    }

    public Date getCreatedDate() {
        return new Date(file.lastModified());
    }

    public boolean isTrashed() {
        return false;
    }
}
