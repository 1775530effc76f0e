package com.valrivik;

import static com.valrivik.StubServerListener.data;
import static com.valrivik.StubServerListener.post;
import static com.valrivik.StubServerListener.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.activities.HomeActivity;
import com.valrivik.activities.ImportServerFile;
import com.valrivik.activities.Login;
import com.valrivik.database.DataHelper;
import com.valrivik.services.ServiceLoginTimeUploadFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * One real app call of each transport against the server stand-in, checked on what it stored:
 * Volley (first-login Base64 upload), Retrofit (scheduled auto-backup upload), URLConnection
 * download (restoring a server backup after login). MultipartUtility's missed-dose mail is
 * ReminderTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTransportTest {

    Application app;
    SharedPreferences mst;

    @Before
    public void setUp() throws Exception {
        StubServerListener.forgetFileProviderPaths();
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app reads its login id from and writes its upload flags
        // to; tests both write it and poll it.
        mst = app.getSharedPreferences("MST", Context.MODE_PRIVATE);
    }

    String logInAs(String email) throws Exception {
        String uid = AccountBackupTest.account(email, "secret1");
        mst.edit().putString("login_response_id", uid).commit();
        new DataHelper(app).getConfigSetting(); // the app's launch has made its database
        return uid;
    }

    /**
     * Compares the file's first bytes with the SQLite header text; ISO-8859-1 maps each byte to
     * one char, so binary content decodes without error. A missing file or a directory gives false
     * instead of an exception.
     */
    static boolean isSqlite(File f) throws Exception {
        return f.isFile() && new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").startsWith("SQLite format 3");
    }

    @Test
    public void volleyFirstLoginUploadStoresTheDatabase() throws Exception {
        String uid = logInAs(AccountBackupTest.newEmail());
        // Creating the service is enough to start its upload; the test then polls for the "Yes"
        // flag the service writes once the upload is done.
        Robolectric.buildService(ServiceLoginTimeUploadFile.class).create();
        waitFor(() -> "Yes".equals(mst.getString("login_time_file_upload", "")));
        // The upload is stored as auto plus the uid, so uid 17 gives MST1/userFile/17/auto17.db.
        assertTrue(isSqlite(data("MST1/userFile/" + uid + "/auto" + uid + ".db")));
    }

    @Test
    public void retrofitScheduledAutoBackupStoresTheDatabase() throws Exception {
        String uid = logInAs(AccountBackupTest.newEmail());
        // Fires the auto-backup receiver directly instead of waiting for its alarm.
        app.sendBroadcast(new Intent(app, AutoBackupPublisher.class));
        // The scheduled backup's name carries today's date in yyyy-MM-dd form after "auto-".
        File stored = data("MST1/userFile/" + uid + "/auto-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".db");
        // Waits until the file exists and the app has also recorded last_get_query_time, so the
        // check runs after the upload call has finished.
        waitFor(() -> stored.isFile() && !mst.getString("last_get_query_time", "").isEmpty());
        assertTrue(isSqlite(stored));
    }

    @Test
    public void urlConnectionDownloadRestoresAServerBackupAfterLogin() throws Exception {
        String email = AccountBackupTest.newEmail();
        String uid = AccountBackupTest.account(email, "secret1");
        // Builds a real backup: a user row is added, the database file is read as bytes and posted
        // Base64-encoded as a manual backup, and the local data is then wiped, so only a restore
        // can bring that user back.
        DataHelper dataHelper = new DataHelper(app);
        dataHelper.copyUser("Backed Up Ann", "F");
        // The helper is closed before the file is read so the new row is on disk.
        dataHelper.close();
        byte[] db = Files.readAllBytes(app.getDatabasePath("MstDatabase").toPath());
        post("/MST1/admin/wsuploadfile.php", "uid", uid, "filename", "manual-2024-01-02.db",
                "file", Base64.getEncoder().encodeToString(db));
        dataHelper.deleteAllData();

        // With a backup on the server, logging in leads to ImportServerFile; the next started
        // intent shows this.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        AccountBackupTest.logIn(login, email, "secret1");
        assertEquals(ImportServerFile.class.getName(), AccountBackupTest.waitForStart(login).getComponent().getClassName());

        // Built separately because Robolectric only records the start intent and does not launch
        // the activity.
        ImportServerFile importer = Robolectric.buildActivity(ImportServerFile.class).setup().get();
        RecyclerView list = importer.findViewById(R.id.recycler);
        // One row for the one uploaded backup; tapping it downloads and restores it, and the app
        // then moves on to HomeActivity.
        waitFor(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0));
        assertEquals(HomeActivity.class.getName(), AccountBackupTest.waitForStart(importer).getComponent().getClassName());
        assertEquals(1, new DataHelper(app).getAnyCount("SELECT * FROM User WHERE user_name='Backed Up Ann'"));
    }

    @Test
    public void aServerBackupThatFailsToDownloadLeavesTheLocalDataAlone() throws Exception {
        String uid = logInAs(AccountBackupTest.newEmail());
        // A short Base64 body is enough, because the stored file is deleted next and only its
        // listing remains.
        post("/MST1/admin/wsuploadfile.php", "uid", uid, "filename", "manual-2024-01-02.db", "file", "eA==");
        data("MST1/userFile/" + uid + "/manual-2024-01-02.db").delete(); // listed, but the download fails
        DataHelper dataHelper = new DataHelper(app);
        dataHelper.copyUser("Kept Ann", "F");
        dataHelper.close();

        ImportServerFile importer = Robolectric.buildActivity(ImportServerFile.class).setup().get();
        RecyclerView list = importer.findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0));
        // Either a toast or a started activity marks the end of the failed attempt; in both cases
        // the local user must still be there.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(importer).peekNextStartedActivity() != null);
        assertEquals(1, new DataHelper(app).getAnyCount("SELECT * FROM User WHERE user_name='Kept Ann'"));
    }

    /**
     * Sends a down event and then an up event one pixel inside the row's top-left corner through
     * the RecyclerView, as a real tap would, so the row's touch-based click handling runs. It then
     * drains the main looper so the click's work is done before returning.
     */
    static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
