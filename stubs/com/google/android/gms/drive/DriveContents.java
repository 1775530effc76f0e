// Stand-in for Google Play services' DriveContents (Play services are not served here): new contents
// are kept in memory until a folder makes a file of them; opened contents read the file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(File file) {
        this.file = file;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void discard(GoogleApiClient client) {
    }
}
