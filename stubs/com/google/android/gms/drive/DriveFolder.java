// Stand-in for Google Play services' DriveFolder (Play services are not served here): a directory of
// the stand-in Drive folder; a file created with a title that is there already replaces it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes Drive folders and files as directories and files named by their titles, doing all disk
 * work at once and handing only the result to a later callback.
 */
public class DriveFolder {

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public DriveId getDriveId() {
        return new DriveId(dir);
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        final File folder = new File(dir, changeSet.title);
        // A directory that is already there is reused, unlike Drive, which makes a second folder
        // with the same title.
        final Status status = folder.isDirectory() || folder.mkdirs() ? Status.SUCCESS : new Status("folder not made");
        return new PendingResult<DriveFolderResult>(new DriveFolderResult() {
            @Override
            public DriveFolder getDriveFolder() {
                return new DriveFolder(folder);
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        final File file = new File(dir, changeSet.title);
        Status status = Status.SUCCESS;
        // The bytes are written here, during the call and without the client, whereas Drive
        // uploads the contents asynchronously.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(contents.written.toByteArray());
        } catch (IOException e) {
            status = new Status(e.toString());
        }
        final Status result = status;
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public DriveFile getDriveFile() {
                return new DriveFile(file);
            }

            @Override
            public Status getStatus() {
                return result;
            }
        });
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        List<Metadata> children = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                children.add(new Metadata(file));
            }
        }
        return new PendingResult<>(DriveApi.metadataResult(new MetadataBuffer(children)));
    }
}
