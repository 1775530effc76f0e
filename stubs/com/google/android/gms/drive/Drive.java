// Stand-in for Google Play services' Drive API entry (Play services are not served here). The Drive
// it reaches is a folder of this machine: the system property valrivik.drive.dir, else
// <java.io.tmpdir>/valrivik-drive; folders are directories and files keep their titles as names.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    static File root() {
        File root = new File(System.getProperty("valrivik.drive.dir",
                new File(System.getProperty("java.io.tmpdir"), "valrivik-drive").getPath()));
        root.mkdirs();
        return root;
    }
}
