/*
 * Lets the user pick a .db backup from the Dropbox folder DIR and restore it as the app's
 * database. onCreate reads the stored token pair from preferences "prefs" and closes at once when
 * either part is missing; otherwise it builds mApi and starts ListTask, which fills names and the
 * list. A tap starts a DownloadTask for that name, which saves the file locally, copies it beside
 * the database as a .tmp file, clears the data through DataHelper and renames the copy over the
 * database. On success the home screen is restarted. Both tasks use mApi, so it must be set before
 * either runs.
 */
package com.valrivik.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dropbox import: lists the backups in the app's Dropbox folder; the one tapped is downloaded to
 * Utils.getPath() and replaces the app's database, then the home screen starts afresh. Uses the
 * session that BackupDataDropBox linked (its keys in preferences "prefs").
 */
public class DropboxDownload extends Activity {

    /**
     * Dropbox folder that is listed and downloaded from; file names are appended to it, so it
     * keeps both slashes.
     */
    static final String DIR = "/com.wca.mst/";

    /**
     * Set in onCreate only when both token parts are stored, and the tasks are started only after
     * that.
     */
    DropboxAPI<AndroidAuthSession> mApi;
    ListView listView;
    /**
     * Backs the list adapter, so a list position is also an index into this list.
     */
    final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filelist);
        listView = findViewById(R.id.listviewFileList);
        findViewById(R.id.buttonBackUpClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Mode 0 is MODE_PRIVATE. Without both parts of the token pair no session can be built, so
        // the return stops onCreate before mApi or either task is touched.
        SharedPreferences prefs = getSharedPreferences("prefs", 0);
        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);
        if (key == null || secret == null) {
            Toast.makeText(this, "Please set up Dropbox first", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mApi = new DropboxAPI<>(new AndroidAuthSession(new AppKeyPair("YOUR_DROPBOX_APP_KEY",
                "YOUR_DROPBOX_APP_SECRET"), Constants.ACCESS_TYPE, new AccessTokenPair(key, secret)));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap starts its own download; position maps to the file name because the
                // adapter shows names in the same order.
                new DownloadTask(names.get(position)).execute();
            }
        });
        new ListTask().execute();
    }

    /** Names of the .db files in DIR, or null when Dropbox could not be read. */
    class ListTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> found = new ArrayList<>();
            try {
                // Lists up to 1000 entries of DIR with their children; no hash or revision is
                // passed, so the full listing comes back each time.
                DropboxAPI.Entry dir = mApi.metadata(DIR, 1000, null, true, null);
                for (DropboxAPI.Entry entry : dir.contents) {
                    // Only plain files whose names end in .db count; subfolders and other files
                    // are skipped.
                    if (!entry.isDir && entry.fileName().endsWith(".db")) {
                        found.add(entry.fileName());
                    }
                }
            } catch (DropboxException e) {
                e.printStackTrace();
                // Returning null rather than an empty list lets onPostExecute tell a failed read
                // from an empty folder.
                return null;
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<String> found) {
            // A failed read only shows a toast, and the list stays empty; an empty folder closes
            // the screen instead.
            if (found == null) {
                Toast.makeText(DropboxDownload.this, "Could not read Dropbox", Toast.LENGTH_SHORT).show();
                return;
            }
            if (found.isEmpty()) {
                Toast.makeText(DropboxDownload.this, "No backup files", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            names.addAll(found);
            listView.setAdapter(new ArrayAdapter<>(DropboxDownload.this, R.layout.item_filelist, R.id.tvFileName, names));
        }
    }

    /** Downloads one backup and, when it came whole, makes it the app's database. */
    class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        final String name;

        DownloadTask(String name) {
            this.name = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // mkdirs creates any missing parent folders and its result is not checked, so a
            // failure shows up as the FileOutputStream error below.
            File dir = new File(Utils.getPath());
            dir.mkdirs();
            File file = new File(dir, name);
            // try-with-resources closes the local file before it is read back below; a file of the
            // same name is overwritten.
            try (OutputStream out = new FileOutputStream(file)) {
                mApi.getFile(DIR + name, null, out, null);
            } catch (DropboxException | IOException e) {
                e.printStackTrace();
                return false;
            }
            // The copy goes to a .tmp file beside the database first, so a failed copy leaves the
            // current database as it was and the .tmp is deleted.
            File db = getDatabasePath("MstDatabase");
            File tmp = new File(db.getPath() + ".tmp");
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, so the > 0 test also ends the loop there.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                tmp.delete();
                return false;
            }
            // Data is cleared only after the copy is whole; renameTo then puts the copy in place
            // of the database, and its boolean becomes the task's result.
            new DataHelper(DropboxDownload.this).deleteAllData();
            return tmp.renameTo(db);
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // done is false after a failed download, a failed copy or a failed rename.
            if (!done) {
                Toast.makeText(DropboxDownload.this, "Import Fail", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(DropboxDownload.this, "Import Successful!", Toast.LENGTH_SHORT).show();
            HomeActivity.checkFragment = false;
            Intent home = new Intent(DropboxDownload.this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so the home screen
            // starts afresh on the restored database.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        }
    }
}
