/*
 * Runs as an Android service that connects to Google Drive, uploads a copy of the local SQLite
 * database as a dated backup and then prunes older backups. Each Drive call is asynchronous, and
 * each ResultCallback inner class starts the next step: connect, sync, folder lookup or creation,
 * new contents, file creation, folder listing and deletion. The backup folder found or created is
 * kept in mFolderDriveId, which upload, listing and pruning all read, so it must be set before
 * upload runs. Failure branches and the end of pruning call stopSelf, and onDestroy then
 * disconnects the client.
 */
package com.valrivik.googledrive;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class ServiceGoogleBackups extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final int REQUEST_CODE_RESOLUTION = 3;
    private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CODE_CREATOR = 2;
    /**
     * Chunk size in bytes that file2Os uses for each read and write.
     */
    public static final int DEFAULT_BLOCK_SIZE = 4096;

    private static final String TAG = "drive-quickstart";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by FolderQueryCallback or CreateFolderCallback just before upload is called;
     * DriveContentsCallback and callTOListFiles dereference it.
     */
    private DriveId mFolderDriveId;

    public String DEFAULT_STRING_VALUE = "";
    /**
     * Prefix of every backup title; pruning treats any file in the folder whose title contains
     * this text as a backup.
     */
    private String FileName = "auto";
    /**
     * Title of the Drive folder holding the backups, searched among untrashed items and created
     * under the root if none matches.
     */
    static final String BACKUP_PATH = "com.wca.mst";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        debug("drive-quickstart binder");
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // Connection is asynchronous; the backup chain begins only in onConnected, and
        // onConnectionFailed stops the service instead.
        mGoogleApiClient.connect();
        debug("drive-quickstart call");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        File file = getDatabasePath("MstDatabase");
        Log.i(TAG, file + "PATH");
        Calendar cal = Calendar.getInstance();//getting today
        int mYear = cal.get(Calendar.YEAR);//getting current year
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        int mMonth = cal.get(Calendar.MONTH) + 1; //getting current month

        // Parts are joined without zero padding, so 5 March 2024 gives the title auto202435.db.
        synchDriver(FileName + mYear + mMonth + cal.get(Calendar.DATE) + ".db",
                file, "application/x-sqlite3");
    }

    private void synchDriver(String filenamefinal, File file, String mimeType) {
        // Requests a sync with the Drive server before the folder query; SyncResultCallback
        // continues whatever status comes back.
        Drive.DriveApi.requestSync(mGoogleApiClient).setResultCallback(new SyncResultCallback(filenamefinal, file));
    }

    public void checkFolderIsExist(String filename, File file, String mimeType) {
        // Matches on exact title plus not trashed, so a trashed folder with the same name is
        // ignored and a new one gets created.
        Query query = new Query.Builder()
                .addFilter(Filters.and(Filters.eq(SearchableField.TITLE, BACKUP_PATH), Filters.eq(SearchableField.TRASHED, false)))
                .build();
        Drive.DriveApi.query(mGoogleApiClient, query).setResultCallback(new FolderQueryCallback(filename, file, mimeType));
    }

    private void createFolder(String filename, File file, String mimeType) {
        // The new folder is placed at the root of the user's Drive.
        Drive.DriveApi.getRootFolder(mGoogleApiClient).createFolder(
                mGoogleApiClient, new MetadataChangeSet.Builder()
                        .setTitle(BACKUP_PATH).build())
                .setResultCallback(new CreateFolderCallback(filename, file, mimeType));
    }


    @Override
    public void onConnectionSuspended(int i) {
        debug("drive-quickstart onConnectionSuspended");
        // No reconnect is attempted; a suspended connection ends this run.
        stopSelf();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        debug("drive-quickstart onConnectionFailed" + connectionResult.isSuccess() + " " + connectionResult.hasResolution());
        Toast.makeText(getApplicationContext(), "Login to google drive for autobackup", Toast.LENGTH_SHORT).show();
        stopSelf();
    }

    class SyncResultCallback implements ResultCallback<Status> {
        final String filename;
        final File dbFile;

        SyncResultCallback(String filenamefinal, File file) {
            filename = filenamefinal;
            dbFile = file;
        }

        @Override
        public void onResult(@NonNull Status status) {
            // The status is not inspected, so a failed sync still leads on to the folder query.
            checkFolderIsExist(filename, dbFile, "application/x-sqlite3");
        }
    }

    class FolderQueryCallback implements ResultCallback<DriveApi.MetadataBufferResult> {
        final String title;
        final File file;
        final String mimeType;

        FolderQueryCallback(String filename, File f, String mimeType) {
            title = filename;
            file = f;
            this.mimeType = mimeType;
        }

        @Override
        public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
            if (!metadataBufferResult.getStatus().isSuccess()) {
                stopSelf();
                return;
            }
            MetadataBuffer mdb = metadataBufferResult.getMetadataBuffer();
            // With no match a folder is created; with several matches the first one returned is
            // used.
            if (mdb.getCount() == 0) {
                createFolder(title, file, mimeType);
            } else {
                mFolderDriveId = mdb.get(0).getDriveId();
                upload(title, file, mimeType);
            }
            // The DriveId has already been copied out, so the buffer can be released here.
            mdb.release();
        }
    }

    class CreateFolderCallback implements ResultCallback<DriveFolder.DriveFolderResult> {
        final String title;
        final File file;
        final String mimeType;

        CreateFolderCallback(String filename, File f, String mimeType) {
            title = filename;
            file = f;
            this.mimeType = mimeType;
        }

        @Override
        public void onResult(@NonNull DriveFolder.DriveFolderResult result) {
            if (!result.getStatus().isSuccess()) {
                debug("GoogleDrive Error while trying to create the folder");
                stopSelf();
                return;
            }
            mFolderDriveId = result.getDriveFolder().getDriveId();
            upload(title, file, mimeType);
            debug(TAG + " GoogleDrive Created a folder: " + result.getDriveFolder().getDriveId());
        }
    }

    /**
     * Proceeds only when the client is connected and both title and file are non-null; otherwise
     * it returns without calling stopSelf.
     */
    void upload(String title, File file, String mimeType) {
        Log.e("--->>", "00000000000");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (title != null && file != null) {
                try {
                    Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(new DriveContentsCallback(file, mimeType, title));
                } catch (Exception e) {
                    stopSelf();
                    Log.e("exception====>>", DEFAULT_STRING_VALUE + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    class DriveContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
        final File file;
        final String mimeType;
        final String title;

        DriveContentsCallback(File f, String mimeType, String filename) {
            file = f;
            this.mimeType = mimeType;
            title = filename;
        }

        @Override
        public void onResult(@NonNull DriveApi.DriveContentsResult res) {
            if (res.getStatus().isSuccess()) {
                DriveContents content = res.getDriveContents();
                // Copies the database bytes into the new contents; file2Os closes the stream,
                // after which createFile commits the contents as a file with this title and MIME
                // type in the backup folder.
                boolean ret = file2Os(content.getOutputStream(), file);
                if (content != null && ret) {
                    mFolderDriveId.asDriveFolder()
                            .createFile(mGoogleApiClient,
                                    new MetadataChangeSet.Builder()
                                            .setMimeType(mimeType)
                                            .setTitle(title)
                                            .build(), content)
                            .setResultCallback(new CreateFileCallback());
                } else {
                    // Discarding releases contents that were not committed because the copy
                    // failed.
                    content.discard(mGoogleApiClient);
                    stopSelf();
                }
            } else {
                stopSelf();
            }

        }

        class CreateFileCallback implements ResultCallback<DriveFolder.DriveFileResult> {
            @Override
            public void onResult(@NonNull DriveFolder.DriveFileResult res) {
                if (!res.getStatus().isSuccess()) {
                    stopSelf();
                    return;
                } else {
                    // A successful upload goes on to list the folder, which triggers pruning.
                    callTOListFiles();
                    Toast.makeText(getApplicationContext(), "Uploaded Successfully to google drive", Toast.LENGTH_SHORT).show();
                    Log.e("sucesssss--->>", "4444444444" + res.getDriveFile());
                }
            }
        }
    }

    /**
     * Reads the file in DEFAULT_BLOCK_SIZE chunks until read returns zero or less, writing each
     * chunk to os; a 10000-byte file goes as 4096, 4096 and 1808 bytes. Returns true only if the
     * whole loop finishes without an exception. With a null argument it returns false at once;
     * otherwise os is flushed and closed in the finally block even when copying fails.
     */
    static boolean file2Os(OutputStream os, File file) {
        boolean success = false;
        if (file == null || os == null) return success;
        byte[] buf = new byte[DEFAULT_BLOCK_SIZE];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int readlen;
            while ((readlen = in.read(buf, 0, buf.length)) > 0) {
                os.write(buf, 0, readlen);
            }
            Log.e(TAG, "Sus File uploaded");
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                os.flush();
                os.close();
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    private void callTOListFiles() {
        // Left empty here; ListFilesCallback fills it from the listing.
        List data = new ArrayList<>();
        mFolderDriveId.asDriveFolder().listChildren(mGoogleApiClient)
                .setResultCallback(new ListFilesCallback(data));
    }

    class ListFilesCallback implements ResultCallback<DriveApi.MetadataBufferResult> {
        final List metadataList;

        ListFilesCallback(List data) {
            metadataList = data;
        }

        @Override
        public void onResult(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
            if (metadataBufferResult.getStatus().isSuccess()) {
                // Each Metadata entry is collected and pruning runs before the buffer is released.
                for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++)
                    metadataList.add(metadataBufferResult.getMetadataBuffer().get(i));
                processToDelete(metadataList);
                metadataBufferResult.getMetadataBuffer().release();
            } else {
                Toast.makeText(getApplicationContext(), "Problem while retrieving files", Toast.LENGTH_LONG).show();
                stopSelf();
            }
        }
    }

    /**
     * Chooses and deletes backups. Example: one trashed backup plus 14 untrashed over 12 days, the
     * newest two made today. The trashed one is queued; the same-day pass deletes the older of
     * today's two, leaving 13; the loop below queues the 3 oldest, so 10 remain. Only the newest
     * day's duplicates are collapsed.
     */
    private void processToDelete(List metadataList) {
        List removeL = new ArrayList();
        List mPresent = new ArrayList();
        List untrashed = new ArrayList();
        for (int i = 0; i < metadataList.size(); i++) {
            Metadata meta = (Metadata) metadataList.get(i);
            // Uses contains, not startsWith, so any title with the prefix anywhere in it counts as
            // a backup.
            if (meta.getTitle().contains(FileName))
                mPresent.add(meta);
        }
        for (int i = 0; i < mPresent.size(); i++) {
            Metadata meta = (Metadata) mPresent.get(i);
            if (meta.isTrashed())
                removeL.add(meta);
            else
                untrashed.add(meta);
        }
        // Files already in the trash went to removeL above. The list untrashed holds the rest,
        // and these are sorted oldest first by creation date.
        Metadata[] myTaskArray = new Metadata[untrashed.size()];
        untrashed.toArray(myTaskArray);
        Arrays.sort(myTaskArray, new MetadataDateComparator());
        // keep only the newest backup of the day of the latest backup
        myTaskArray = processToDeleteBackupForSameDay(myTaskArray);
        // keep the 10 newest backups, remove the older ones
        for (int i = 0; i < (myTaskArray.length - 10); i++)
            removeL.add(myTaskArray[i]);
        // Deletes are issued without waiting for results, so stopSelf runs as soon as all are
        // queued rather than after they finish.
        for (Metadata meta : (List<Metadata>) removeL)
            processToFinallyRemove(meta);
        stopSelf();
    }

    private void processToFinallyRemove(Metadata meta) {
        // Resolves the file from its DriveId and issues the delete; DeleteCallback only logs the
        // outcome.
        Drive.DriveApi.getFile(mGoogleApiClient, meta.getDriveId()).delete(mGoogleApiClient)
                .setResultCallback(new DeleteCallback());
    }

    class DeleteCallback implements ResultCallback<Status> {
        @Override
        public void onResult(@NonNull Status status) {
            debug("GoogleBackup Delete " + status);
            if (status.isSuccess())
                debug("GoogleBackup Delete true");
            else
                debug("GoogleBackup Delete false");
        }
    }

    /**
     * The body is empty, so every debug message is dropped; only the Log calls produce output.
     */
    public static void debug(String msg) {
    }

    /**
     * Expects the array sorted oldest first, so the last entry is the newest backup. Each earlier
     * entry whose creation date formats to the same MM-dd-yyyy string in the default time zone is
     * deleted at once and left out; the rest keep their order, with the newest appended last. For
     * dates 03-04, 03-05, 03-05 and 03-05, the two older 03-05 entries are deleted and the result
     * holds 03-04 and the newest 03-05. Empty input gives an empty array.
     */
    private Metadata[] processToDeleteBackupForSameDay(Metadata[] taskArray) {
        List newValue = new ArrayList();
        if (taskArray.length > 0) {
            Metadata fetchTodaysBackup = taskArray[(taskArray.length - 1)];
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            String strDate = sdf.format(fetchTodaysBackup.getCreatedDate());
            for (int i = 0; i < taskArray.length - 1; i++) {
                Metadata backupMeta = taskArray[i];
                String backupMetaDate = sdf.format(backupMeta.getCreatedDate());
                if (backupMetaDate.equalsIgnoreCase(strDate)) {
                    processToFinallyRemove(backupMeta);
                    debug("GoogleBackup Deleted TODAY");
                } else
                    newValue.add(backupMeta);
            }
            newValue.add(fetchTodaysBackup);
        }
        return (Metadata[]) newValue.toArray(new Metadata[newValue.size()]);
    }

    class MetadataDateComparator implements Comparator<Metadata> {
        @Override
        public int compare(Metadata o1, Metadata o2) {
            // Sorts ascending by creation time in milliseconds; Long.compareTo avoids the overflow
            // that subtracting longs into an int could cause.
            return Long.valueOf(o1.getCreatedDate().getTime()).
                    compareTo(Long.valueOf(o2.getCreatedDate().getTime()));
        }
    }

    @Override
    public void onDestroy() {
        // Disconnecting here releases the client whichever path called stopSelf.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onDestroy();
    }
}
