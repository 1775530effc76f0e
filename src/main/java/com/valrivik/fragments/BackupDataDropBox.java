/*
 * Backs up the app's local SQLite database to Dropbox and trims old backups, with buttons to link
 * an account, upload a backup, or open a download screen. Tapping backup copies the database into
 * a dated "manual" file in a fixed Documents folder, pruning older local copies first. setLoggedIn
 * then starts a background thread that lists the remote folder and deletes surplus "manual"
 * entries, and it starts an UploadFile task for the new file. Dropbox access tokens live in the
 * "prefs" SharedPreferences file; buildSession reads them and onResume writes them after an
 * authentication round-trip.
 */
package com.valrivik.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;
import com.valrivik.R;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.dropbox.Constants;
import com.valrivik.dropbox.DropboxDownload;
import com.valrivik.dropbox.UploadFile;
import com.valrivik.dropbox.Utils;
import com.valrivik.log.Logger;
import com.valrivik.modules.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupDataDropBox extends Fragment {

    private DropboxAPI<AndroidAuthSession> mDBApi;

    /**
     * Set by setLoggedIn and read by the setup button, which unlinks the account first when this
     * is true.
     */
    private boolean mLoggedIn;
    ImageView  btn_back;
    // Button for downloading data
    private Button btnDownload;

    TextView txt_backup,txt_import,txt_setup;
    // Button for uploading data
    private Button btnUpload;
    /**
     * Dropbox client used for authentication, remote listing and deletion; assigned in
     * onCreateView before any click can reach it.
     */
    private DropboxAPI<AndroidAuthSession> mApi;
    // flag to upload once onResume is called
    private boolean onResume;
    ArrayList<Setting> arrayListSetting = new ArrayList<Setting>();
    int color2;
    RelativeLayout title_bar4;
    // flag set when a backup was requested
    private boolean fistTime;
    // directory where file can be uploaded or downloaded from
    private final String DIR = "/com.wca.mst/";

    public File f;
    /**
     * fileNamee is passed to BackupInternalAutoDb as the failure fallback, so a result equal to it
     * means the copy failed.
     */
    String fileNamee = "", fName = "";
    /**
     * Activity result(constants)
     */
    // request code to take photo
    private static final int TAKE_PHOTO = 1;
    // request code to browse file
    private static final int PICKFILE_REQUEST_CODE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_backup_google_drive, container, false);

        title_bar4 = (RelativeLayout) V.findViewById(R.id.title_bar);
        DataHelper dh = new DataHelper(getActivity());
        arrayListSetting = dh.getSetting();
        try {
            // Uses color2 from the last Setting row; an empty list or a bad color string throws,
            // is caught below, and leaves the title bar's layout color.
            color2 = Color.parseColor(arrayListSetting.get(arrayListSetting.size() - 1).color2.toString());
            title_bar4.setBackgroundColor(color2);

        } catch (Exception e) {
            e.printStackTrace();
        }

        txt_backup = (TextView) V.findViewById(R.id.txt_backup);
        txt_import = (TextView) V.findViewById(R.id.txt_Import);
        txt_setup = (TextView) V.findViewById(R.id.txt_setup);

        HomeActivity.checkFragment = true;
        btn_back = (ImageView) V.findViewById(R.id.back_btn);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps this fragment for ServerBackup in R.id.frame without adding to the back
                // stack, so Back does not return here.
                ServerBackup serverBackup = new ServerBackup();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frame, serverBackup);
                ft.commit();
            }
        });

           /*
         * Button for setup
		 */
        txt_setup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Unlinks and clears stored tokens first, so setup always starts a fresh
                // authentication rather than reusing the linked account.
                if (mLoggedIn) {
                    logOut();
                }

                // start authentication.
                if (Utils.isOnline(getActivity())) {
                    // Opens the Dropbox authentication flow; its result is picked up in onResume
                    // when this fragment resumes.
                    mApi.getSession()
                            .startAuthentication(getActivity());
                } else {
                    Utils.showNetworkAlert(getActivity());
                }
            }
        });

        // We create a new AuthSession so that we can use the Dropbox API.
        AndroidAuthSession session = buildSession();
        // The session carries stored tokens when both exist, so an account linked earlier is
        // usable without logging in again.
        mApi = new DropboxAPI<AndroidAuthSession>(session);

		/*
         * Button for Downloading Data.
		 */
        txt_import.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // initiate download
                Intent i = new Intent(getActivity(), DropboxDownload.class);
                startActivity(i);
                // Clearing the flag keeps onResume from running a backup when the user comes back
                // from the download screen.
                fistTime = false;
            }
        });

		/*
         * Button Listener for Uploading data.
		 */
        txt_backup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Makes sure the folder returned by Utils.getPath exists before any backup work.
                createDir();
                fistTime = true;
                if (Utils.isOnline(getActivity())) {
                    // Authentication starts only when the session is unlinked, but
                    // setLoggedIn(true) below runs in both cases, so the local copy and upload
                    // start right away.
                    if (!mApi.getSession().isLinked()) {
                        // start authentication
                        mApi.getSession()
                                .startAuthentication(getActivity());
                    }
                    onResume = true;
                    setLoggedIn(onResume);

                } else {
                    Utils.showNetworkAlert(getActivity());
                }
            }
        });

        return V;
    }

    // to build a session for the dropbox
    private AndroidAuthSession buildSession() {
        // Builds either a token-bearing session or a bare one, depending on whether getKeys found
        // both stored values.
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY",
                "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session;

        String[] stored = getKeys();
        if (stored != null) {
            AccessTokenPair accessToken = new AccessTokenPair(stored[0],
                    stored[1]);
            session = new AndroidAuthSession(appKeyPair, Constants.ACCESS_TYPE,
                    accessToken);
        } else {
            session = new AndroidAuthSession(appKeyPair, Constants.ACCESS_TYPE);
        }

        return session;
    }

    // dropbox storage details.
    private String[] getKeys() {
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("prefs", 0);
        // Returns a pair only when key and secret are both present; one missing value yields null
        // and an unauthenticated session.
        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);
        if (key != null && secret != null) {
            String[] ret = new String[2];
            ret[0] = key;
            ret[1] = secret;
            return ret;
        } else {
            return null;
        }
    }

    /*
     * Notification if the user successfully logged in into the selected
     * dropbox.
     */
    public void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
        // Only true triggers work; false just records the logged-out state.
        if (loggedIn == true) {

            fName = BackupInternalAutoDb(fileNamee);
            // BackupInternalAutoDb returns its argument on any copy error, so equality here means
            // no backup file exists and nothing is uploaded.
            if (fName.equals(fileNamee)) {
                showToast("Dropbox upload failed");
                onResume = false;
                return;
            }
            f = new File(fName);

            // The Dropbox metadata and delete calls block on the network, so pruning runs on its
            // own thread.
            new Thread(new Runnable() {

                public void run() {
                    try {

                        processLoadOldFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
            // The pruning thread and this upload task start together, and nothing here orders them
            // relative to each other.
            new UploadFile(getActivity(), mApi, DIR, f).execute();

            onResume = false;
        }
    }

    /*
     * Successful login into desired dropbox.
     */
    @Override
    public void onResume() {

        AndroidAuthSession session = mApi.getSession();

        // True only after returning from a completed Dropbox login; on a normal resume the block
        // is skipped.
        if (session.authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();

                // Store it locally in our app for later use
                TokenPair tokens = session.getAccessTokenPair();
                // Persisting the tokens lets buildSession restore the linked session on the next
                // onCreateView.
                storeKeys(tokens.key, tokens.secret);

                if (fistTime) {
                    fistTime = false;
                    // The expression always evaluates to true, so a pending backup request always
                    // leads to a local copy and upload here.
                    onResume = Float.parseFloat("2") > 0 ? true : false;
                    setLoggedIn(onResume);
                } else {
                    // Without a pending backup, onResume has been reset to false by setLoggedIn,
                    // so this call only records the logged-out state.
                    setLoggedIn(onResume);
                }
            } catch (IllegalStateException e) {
                showToast("Couldn't authenticate with Dropbox:"
                        + e.getLocalizedMessage());

            }
        }

        super.onResume();
    }

    // to show the toast message.
    private void showToast(String msg) {
        Toast error = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        error.show();
    }

    // to save the linked dropbox storage details.
    private void storeKeys(String key, String secret) {
        // Save the access key for later
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("prefs", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ACCESS_KEY", key);
        edit.putString("ACCESS_SECRET", secret);
        // commit writes synchronously, so the tokens are on disk before the upload begins.
        edit.commit();
    }

    // to create the local directory.
    private void createDir() {

        File file = new File(Utils.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }

    }

    // to logout from the desired dropbox.
    private void logOut() {
        // Remove credentials from the session
        mApi.getSession().unlink();

        // Clear our stored keys
        clearKeys();
    }

    // to clear keys saved.
    private void clearKeys() {
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("prefs", 0);
        SharedPreferences.Editor edit = prefs.edit();
        // clear removes every entry in the "prefs" file, not only the two token keys.
        edit.clear();
        edit.commit();

    }

    /**
     * Copies the "MstDatabase" file to Documents/manual under a per-day name and returns that
     * path; on any error it closes the streams and returns str unchanged. Two runs on the same day
     * write the same name, and the second overwrites the first.
     */
    public String BackupInternalAutoDb(String str) {
        String backfileName = "";

        File sd = null;
        OutputStream myOutput = null;
        int length;
        FileInputStream myInput = null;
        try {
            Calendar calender = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded, so
            // month index 2 and day 5 give "manual" + year + "0305.db".
            String fileName = "manual" + calender.get(Calendar.YEAR)
                    + String.format(Locale.US, "%02d", calender.get(Calendar.MONTH) + 1)
                    + String.format(Locale.US, "%02d", calender.get(Calendar.DAY_OF_MONTH)) + ".db";
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd_HH:mm:ss");
            sdf.format(cal.getTime());
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // The newest local file's date part is compared against this yyyy-MM-dd string.
            String formattedDate = sdf1.format(cal.getTime());

            File f = getActivity().getDatabasePath("MstDatabase");
            myInput = new FileInputStream(f);

            sd = new File(
                    "/storage/emulated/0/Android/data/com.valrivik/files/Documents/"
                            + "manual");
            if (!sd.exists()) {
                sd.mkdirs();
            }
            try {
                // Any failure in this listing and pruning block is caught so the copy below still
                // runs.
                File[] listOfFiles = sd.listFiles();
                int numberOfFiles = listOfFiles.length;
                Log.e("numberOfFiles: ", "numberOfFiles: " + numberOfFiles);
                for (int j = 0; j < listOfFiles.length; j++) {
                    Log.e("numberOfFiles: ", "File : " + listOfFiles[j].toString());
                }
                // newest file first
                Comparator comp = new Comparator() {
                    @Override
                    public int compare(Object file1, Object file2) {
                        // Sorts newest first by lastModified, putting the oldest file at the end
                        // of the array.
                        return ((File) file1).lastModified() > ((File) file2).lastModified() ? -1
                                : ((File) file1).lastModified() < ((File) file2).lastModified() ? 1
                                : 0;

                    }

                };
                Arrays.sort(listOfFiles, (Comparator<? super File>) comp);

                // numberOfFiles is counted before any deletion, and only one file is removed per
                // call; with 12 files only the oldest goes, leaving 11 before the new copy.
                if (numberOfFiles > 9) {
                    File lastAccessedFile = listOfFiles[listOfFiles.length - 1];
                    Log.e("numberOfFiles: ", "Deleted : " + lastAccessedFile.toString());
                    if (lastAccessedFile.exists())
                        lastAccessedFile.delete();

                }
                File lastAccessedFile = null;
                String[] tempDate = null;
                String strDate = "";
                if (numberOfFiles > 0) {
                    lastAccessedFile = listOfFiles[0];
                    // The second underscore-separated part of the newest file's name is taken as
                    // its date; a name with no underscore throws ArrayIndexOutOfBoundsException,
                    // which the catch below absorbs.
                    tempDate = lastAccessedFile.getName().split("_");
                    strDate = "";
                    for (int i1 = 0; i1 < tempDate.length; i1++) {
                        strDate = tempDate[1];
                    }
                }
                // When the newest local file carries today's date, it is removed before the fresh
                // copy is written.
                if (numberOfFiles > 0 && strDate.equalsIgnoreCase(formattedDate)) {
                    lastAccessedFile.delete();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            backfileName = sd + "/" + fileName;
            myOutput = new FileOutputStream(backfileName);
            byte[] buffer = new byte[1024];

            // read returns -1 at end of file, which ends the loop; each pass writes only the bytes
            // actually read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();
            try {
                if (myInput != null)
                    myInput.close();
                if (myOutput != null)
                    myOutput.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Returning the caller's string is the failure signal that setLoggedIn checks.
            return str;
        }
        try {
            // Flushed and closed only on the success path; errors here are logged, but the path is
            // still returned.
            myOutput.flush();

            myOutput.close();

            myInput.close();
        } catch (Exception e) {
            Logger.errorLog("Copy DB", e.toString());
            e.printStackTrace();

        }

        return backfileName;
    }

    public void processLoadOldFile() {
        List<DropboxAPI.Entry> listEntry = new ArrayList<DropboxAPI.Entry>();
        try {
            // Lists DIR with its contents, up to 1000 entries; on a DropboxException the list
            // stays empty and no remote files are deleted.
            DropboxAPI.Entry dirent = mApi.metadata(DIR, 1000, null, true, null);
            if (dirent != null) {
                for (DropboxAPI.Entry ent : dirent.contents) {
                    listEntry.add(ent);
                    Log.e("BackUpDropBox Name ", "BackUpDropBox Name " + ent.fileName() + " " + ent.path + " " + ent.modified);
                }

            }
        } catch (DropboxException e) {
            e.printStackTrace();
        }
        processToSortFile(listEntry);
    }

    private void processToSortFile(List<DropboxAPI.Entry> listEntry) {
        List<DropboxAPI.Entry> ListSortedEntry = new ArrayList<DropboxAPI.Entry>();

        for (int i = 0; i < listEntry.size(); i++) {
            DropboxAPI.Entry entry = listEntry.get(i);
            // Only names containing "manual" are candidates for pruning, so other files in DIR are
            // never deleted here.
            if (entry.fileName().contains("manual")) {
                ListSortedEntry.add(entry);
            }
        }

        DropboxAPI.Entry[] ListhhSortedEntry = new DropboxAPI.Entry[ListSortedEntry.size()];

        ListSortedEntry.toArray(ListhhSortedEntry);

        // Oldest first, so the low indices hold the entries to discard.
        Arrays.sort(ListhhSortedEntry, new EntryDateComparator());

        // Same-day duplicates of the newest backup are deleted remotely and dropped from the array
        // before the count limit applies.
        ListhhSortedEntry = processToDeleteBackupForSameDay(ListhhSortedEntry);

        // keep only the 10 newest backups
        for (int j = 0; j < ListhhSortedEntry.length - 10; j++) {
            try {
                // The loop covers indices 0 through length minus 11; with 13 entries it deletes
                // indices 0, 1 and 2, and with 10 or fewer it does nothing.
                mApi.delete(ListhhSortedEntry[j].path);
                Log.e("BackUpDropBox Deleted", "BackUpDropBox Deleted");
            } catch (DropboxException e) {
                Log.e("Error in Deleted", "Error in Deleted");
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes from Dropbox every older entry whose modified day matches the newest entry's day, and
     * returns the rest oldest-first. Expects input sorted oldest-first by EntryDateComparator, so
     * the last element is the newest. An empty array returns an empty array.
     */
    private DropboxAPI.Entry[] processToDeleteBackupForSameDay(
            DropboxAPI.Entry[] listarray) {
        List<DropboxAPI.Entry> entries = new ArrayList<DropboxAPI.Entry>();
        if (listarray.length > 0) {

            DropboxAPI.Entry lastEntry = listarray[listarray.length - 1];

            // Parses the Dropbox modified string, for example "Tue, 05 Mar 2024 10:15:00 +0000",
            // and reduces it to a month-day-year string so only the calendar day is compared.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            SimpleDateFormat dateFormatOnlyDate = new SimpleDateFormat(
                    "MM-dd-yyyy");
            String compareWithDate = null;
            try {
                compareWithDate = dateFormatOnlyDate.format(dateFormat
                        .parse(lastEntry.modified));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If the newest entry's date can't be parsed, the loop is skipped and only the newest
            // entry is returned.
            if (compareWithDate != null) {
                // Stops before the last index, so the newest entry is kept (it is appended below).
                for (int j = 0; j < listarray.length - 1; j++) {
                    DropboxAPI.Entry remainingEntry = listarray[j];
                    String remainingDate = null;
                    try {
                        remainingDate = dateFormatOnlyDate.format(dateFormat
                                .parse(remainingEntry.modified));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // An entry whose date fails to parse is neither deleted nor returned, so it
                    // also escapes the count-based deletion.
                    if (remainingDate != null) {

                        if (compareWithDate.equalsIgnoreCase(remainingDate)) {
                            try {
                                mApi.delete(remainingEntry.path);
                                Log.e("BackUpDropBox Deleted", "BackUpDropBox Deleted");
                            } catch (DropboxException e) {
                                Log.e("Error in Deleted", "Error in Deleted");
                                e.printStackTrace();
                            }
                        } else {
                            entries.add(remainingEntry);
                        }
                    }
                }
            }
            // The newest entry is always kept and placed last, preserving oldest-first order.
            entries.add(lastEntry);
        }
        listarray = new DropboxAPI.Entry[entries.size()];
        entries.toArray(listarray);
        return listarray;
    }

    /**
     * Orders entries oldest first by their parsed modified time; if either date fails to parse,
     * the pair compares as equal.
     */
    class EntryDateComparator implements Comparator<DropboxAPI.Entry> {
        @Override
        public int compare(DropboxAPI.Entry e1, DropboxAPI.Entry e2) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            Date de1 = null, de2 = null;
            try {
                de1 = dateFormat.parse(e1.modified);
                de2 = dateFormat.parse(e2.modified);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (de1 != null && de2 != null) {
                // Comparing millisecond values as Long gives -1, 0 or 1 and avoids the overflow
                // that subtracting them could cause.
                return Long.valueOf(de1.getTime()).compareTo(de2.getTime());
            }
            return 0;
        }
    }
}
