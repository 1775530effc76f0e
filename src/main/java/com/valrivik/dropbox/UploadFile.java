/*
 * Background task that uploads one local file to Dropbox under a folder path and shows a toast
 * with the result. The file's name is appended to the path, so the path should end in "/". A
 * failed upload keeps the exception message in error for the toast.
 */
package com.valrivik.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads a file into a Dropbox folder (replacing one of the same name) and says how it went.
 */
public class UploadFile extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final DropboxAPI<?> api;
    private final String path;
    private final File file;
    private String error = "";

    public UploadFile(Context context, DropboxAPI<?> api, String dropboxPath, File file) {
        // The application context is kept, so the toast does not depend on the screen that started
        // the task.
        this.context = context.getApplicationContext();
        this.api = api;
        this.path = dropboxPath;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try (FileInputStream in = new FileInputStream(file)) {
            // file.length() supplies the byte count that the upload reads from the stream.
            api.putFileOverwrite(path + file.getName(), in, file.length(), null);
            return true;
        } catch (DropboxException | IOException e) {
            error = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(context, "Backup uploaded to Dropbox", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Dropbox upload failed: " + error, Toast.LENGTH_LONG).show();
        }
    }
}
