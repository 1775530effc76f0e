/*
 * Robolectric tests for local backup and restore, e-mailing a backup, Excel import, and Google
 * Drive and Dropbox backups. Each test drives HomeActivity's screens by their labels and checks
 * the Medicine table directly through SQLitHelper. setUp makes the device-style path and the
 * public-directory path lead to the same DOCS folder, empties its backup subfolders, and points
 * Drive and Dropbox at fresh temporary folders through system properties. open and click idle the
 * main looper so that fragments and dialogs are showing before any assertion, dialog returns the
 * newest dialog, and started checks the class of the next started activity.
 */
package com.valrivik;

import static com.valrivik.StubServerListener.data;
import static com.valrivik.StubServerListener.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.valrivik.activities.HomeActivity;
import com.valrivik.database.SQLitHelper;
import com.valrivik.dropbox.DropboxDownload;
import com.valrivik.fragments.BackupDataDropBox;
import com.valrivik.googledrive.BackupActivity;
import com.valrivik.googledrive.OptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Local backup and restore, e-mailing a backup, Excel import, Google Drive and Dropbox backups. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Used as a plain host path: setUp creates its subfolders on disk, and the public directory is
     * linked to it.
     */
    static final File DOCS = new File("/storage/emulated/0/Android/data/com.valrivik/files/Documents");

    ActivityController<HomeActivity> controller;
    HomeActivity home;
    File drive, dropbox;

    @Before
    public void setUp() throws Exception {
        StubServerListener.forgetFileProviderPaths();
        // The app names its documents folder both ways: getExternalFilesDir and the device path.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        // A symbolic link at Android/data/com.valrivik/Documents under the public directory points
        // into DOCS, so files written under either name land in one folder.
        Path external = Files.createTempDirectory("external");
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        Path documents = external.resolve("Android/data/com.valrivik/Documents");
        Files.createDirectories(documents.getParent());
        Files.createSymbolicLink(documents, DOCS.toPath());
        // Both storage permissions are granted up front, so the backup screens go ahead without
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // DOCS lives on the host and outlives each test, so every folder is created and emptied
        // here. Assertions such as "exactly one manual backup" depend on this. mkdirs runs first
        // so listFiles never returns null.
        for (String dir : new String[]{"manual", "auto", "excel", "dropbox"}) {
            File folder = new File(DOCS, dir);
            folder.mkdirs();
            for (File f : folder.listFiles()) f.delete();
        }
        drive = Files.createTempDirectory("drive").toFile();
        dropbox = Files.createTempDirectory("dropbox").toFile();
        // The tests then look for uploaded files in the com.wca.mst subfolder of these folders.
        System.setProperty("valrivik.drive.dir", drive.getPath());
        System.setProperty("valrivik.dropbox.dir", dropbox.getPath());
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test uses them.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    void sql(String statement, Object... args) {
        // A new helper is opened and closed for each statement, so every change is on disk before
        // the app reads it.
        SQLiteDatabase db = new SQLitHelper(home).getWritableDatabase();
        db.execSQL(statement, args);
        db.close();
    }

    String names() {
        SQLiteDatabase db = new SQLitHelper(home).getReadableDatabase();
        StringBuilder names = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT name FROM Medicine ORDER BY name", null)) {
            while (c.moveToNext()) names.append(names.length() == 0 ? "" : ",").append(c.getString(0));
        }
        db.close();
        return names.toString();
    }

    void addAspirin() {
        ContentValues v = new ContentValues();
        SQLiteDatabase db = new SQLitHelper(home).getWritableDatabase();
        v.put("name", "Aspirin");
        // The row carries ConfigSetting.id as uid, tying it to the current user.
        v.put("uid", ConfigSetting.id);
        v.put("Extra", "");
        db.insert("Medicine", null, v);
        db.close();
    }

    View open(String label) {
        home.onFragmentSelected(label);
        shadowOf(Looper.getMainLooper()).idle();
        // Each screen's fragment is looked up by a tag equal to its label.
        return home.getSupportFragmentManager().findFragmentByTag(label).getView();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    Intent started(Activity from, Class<?> target) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aManualBackupRestoresAMedicineDeletedSince() throws Exception {
        addAspirin();
        View screen = open("Local Backup");
        click(screen, R.id.Save_internal_device);
        assertEquals(1, new File(DOCS, "manual").listFiles().length);

        // Deleting after the backup means only a restore can bring Aspirin back.
        sql("DELETE FROM Medicine");
        click(screen, R.id.path_manual);
        LinearLayout rows = dialog().findViewById(R.id.import_backup_layout);
        // Tapping the first row's file name starts the restore, which must finish the home screen
        // and start MainActivity.
        rows.getChildAt(0).findViewById(R.id.file_name).performClick();
        waitFor(() -> home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Aspirin", names());
    }

    @Test
    public void restoringWithNoAutoBackupListsNothingAndKeepsTheData() {
        addAspirin();
        click(open("Local Backup"), R.id.path_auto);
        assertTrue(dialog().isShowing());
        // With no auto backup, the dialog still opens but lists no rows, and the data is left
        // alone.
        assertEquals(0, ((ViewGroup) dialog().findViewById(R.id.import_backup_layout)).getChildCount());
        assertFalse(home.isFinishing());
        assertEquals("Aspirin", names());
    }

    @Test
    public void theLatestBackupIsEmailedAndTheAddressCanBecomeTheDefault() {
        View screen = open("Local Backup");
        ((EditText) screen.findViewById(R.id.email)).setText("nobody");
        click(screen, R.id.send);
        assertEquals("Please Enter Valid Mail", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.email)).setText("ann@mail.example");
        click(screen, R.id.send);
        // The setDefault choice saves the address under "email" in "MST", and a chooser with the
        // send intent is still started.
        click(dialog().getWindow().getDecorView(), R.id.setDefault);
        assertEquals("ann@mail.example", home.getSharedPreferences("MST", Context.MODE_PRIVATE).getString("email", ""));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MST Backup", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("ann@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attached stream must point at a file in the manual folder whose name starts with
        // "manual".
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("/manual/manual"));
    }

    @Test
    public void anExcelTemplateFromTheServerImportsItsRowsWithAReadableDate() throws Exception {
        // The workbook is written under StubServerListener.data at the path the template download
        // reads from.
        File template = data("MST1/template/import_old_meds.xls");
        template.getParentFile().mkdirs();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Rows dated yesterday in MM/dd/yyyy form are imported. "next week" is not a readable
        // date, so Warfarin must be missing from the result.
        String date = new SimpleDateFormat("MM/dd/yyyy").format(yesterday.getTime());
        WritableWorkbook book = Workbook.createWorkbook(template);
        WritableSheet sheet = book.createSheet("meds", 0);
        String[][] rows = {{"Medicine", "Date", "Time", "Dose", "Pills"},
                {"Metformin", date, "08:00 AM", "500 mg", "1"}, {"Lisinopril", date, "09:00 PM", "10 mg", "2"},
                {"Warfarin", "next week", "08:00 AM", "5 mg", "1"}};
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < 5; c++) sheet.addCell(new Label(c, r, rows[r][c]));
        book.write();
        book.close();

        click(open("Local Backup"), R.id.path_excel);
        Dialog choose = dialog();
        click(choose.getWindow().getDecorView(), R.id.txtdownload);
        // The download replaces the choice dialog with a file list, so the test waits until the
        // newest dialog is a different one.
        waitFor(() -> dialog() != choose);
        LinearLayout files = dialog().findViewById(R.id.import_backup_layout);
        assertTrue(((TextView) files.getChildAt(0).findViewById(R.id.file_name)).getText().toString().endsWith("_import.xls"));
        files.getChildAt(0).findViewById(R.id.file_name).performClick();
        waitFor(() -> "You have successfully imported Medicines from excel.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Lisinopril,Metformin", names());
    }

    @Test
    public void googleDriveBackupThenImportRestoresADeletedMedicine() throws Exception {
        // A stored id makes Server Backup offer its options instead of sending the user to
        // Registration.
        home.getSharedPreferences("MST", Context.MODE_PRIVATE).edit().putString("login_response_id", "7").commit();
        addAspirin();
        click(open("Server Backup"), R.id.txt_google_drive);
        Intent option = started(home, OptionActivity.class);

        driveOption(option, 0);
        // Waits until exactly one file exists in the Drive folder, because the upload runs off the
        // main thread.
        waitFor(() -> new File(drive, "com.wca.mst").list() != null && new File(drive, "com.wca.mst").list().length == 1);
        assertTrue(new File(drive, "com.wca.mst").list()[0].startsWith("manual"));

        sql("DELETE FROM Medicine");
        BackupActivity restore = driveOption(option, 1);
        ListView list = dialog().findViewById(R.id.listviewFileList);
        list.performItemClick(null, 0, 0);
        waitFor(() -> restore.isFinishing());
        started(restore, HomeActivity.class);
        assertEquals("Aspirin", names());
        // The data as it stood just before the import is kept as the day's manual backup.
        File[] kept = new File(DOCS, "manual").listFiles((dir, name) -> name.startsWith("manual"));
        assertEquals(1, kept.length);
        // Opening the kept backup read-only and finding no Medicine rows shows it was taken after
        // the delete.
        SQLiteDatabase before = SQLiteDatabase.openDatabase(kept[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(before, "Medicine"));
        before.close();
    }

    /** Taps an OptionActivity button (0 backup, 1 import, 2 set up) and runs the BackupActivity it starts. */
    BackupActivity driveOption(Intent option, int button) {
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class, option).setup().get();
        ((ViewGroup) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
        // The next started activity must be BackupActivity; it is then built from that same
        // intent.
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, started(options, BackupActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return backup;
    }

    @Test
    public void googleDriveSetUpOffersToChangeTheAccount() {
        // The intent carries no extras. Setup must still find an existing account and offer to
        // change it.
        driveOption(new Intent(home, OptionActivity.class), 2);
        assertEquals("You are already setup, do you want to change it?",
                ((TextView) dialog().findViewById(R.id.tvChangeAccountName)).getText().toString());
    }

    @Test
    public void dropboxSetUpBackupThenImportRestoresADeletedMedicine() throws Exception {
        home.getSharedPreferences("MST", Context.MODE_PRIVATE).edit().putString("login_response_id", "7").commit();
        addAspirin();
        click(open("Server Backup"), R.id.txt_dropbox);
        View screen = home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        // Choosing Dropbox must replace the frame's fragment with BackupDataDropBox.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof BackupDataDropBox);
        click(screen, R.id.txt_setup);
        // After pausing and resuming, the access key must be stored in the "prefs" file.
        controller.pause().resume(); // back from the sign-in
        assertTrue(home.getSharedPreferences("prefs", 0).contains("ACCESS_KEY"));

        click(screen, R.id.txt_backup);
        File folder = new File(dropbox, "com.wca.mst");
        waitFor(() -> folder.list() != null && folder.list().length == 1);

        sql("DELETE FROM Medicine");
        click(screen, R.id.txt_Import);
        DropboxDownload download = Robolectric.buildActivity(DropboxDownload.class, started(home, DropboxDownload.class)).setup().get();
        ListView list = download.findViewById(R.id.listviewFileList);
        // The file list is filled asynchronously, so the test waits for its adapter before tapping
        // the first entry.
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        waitFor(() -> download.isFinishing());
        started(download, HomeActivity.class);
        assertEquals("Aspirin", names());
    }

    @Test
    public void dropboxImportWithNoBackupSaysSoAndCloses() throws Exception {
        // Preset keys make the download screen treat Dropbox as set up. The empty folder then has
        // to produce the toast and close the screen.
        home.getSharedPreferences("prefs", 0).edit().putString("ACCESS_KEY", "k").putString("ACCESS_SECRET", "s").commit();
        new File(dropbox, "com.wca.mst").mkdirs();
        DropboxDownload download = Robolectric.buildActivity(DropboxDownload.class).setup().get();
        waitFor(() -> download.isFinishing());
        assertEquals("No backup files", ShadowToast.getTextOfLatestToast());
    }
}
