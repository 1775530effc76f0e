// Stand-in for Google Play services' DriveApi (Play services are not served here): sync, query, the
// root folder, new contents and files, over the folder that Drive names.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers Drive calls from a local folder rather than from the Drive service: query walks that
 * folder recursively and tests each file and directory, and every returned PendingResult carries
 * Status.SUCCESS.
 */
public class DriveApi {

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }

    DriveApi() {
    }

    /**
     * Syncs nothing and always succeeds, whereas the real requestSync asks the Drive service to
     * sync and can fail.
     */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        collect(Drive.root(), query, found);
        return new PendingResult<MetadataBufferResult>(metadataResult(new MetadataBuffer(found)));
    }

    private static void collect(File folder, Query query, List<Metadata> found) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            Metadata metadata = new Metadata(child);
            if (query.matches(metadata)) {
                found.add(metadata);
            }
            if (child.isDirectory()) {
                collect(child, query, found);
            }
        }
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(Drive.root());
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(contentsResult(new DriveContents(null), Status.SUCCESS));
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id.file);
    }

    static MetadataBufferResult metadataResult(final MetadataBuffer buffer) {
        return new MetadataBufferResult() {
            @Override
            public MetadataBuffer getMetadataBuffer() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        };
    }

    static DriveContentsResult contentsResult(final DriveContents contents, final Status status) {
        return new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return contents;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        };
    }
}
