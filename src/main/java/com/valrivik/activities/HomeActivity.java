/*
 * Shows every screen as a fragment in R.id.container and routes between screens by text label.
 * onMenuSelected handles the settings, menu-mode and exit rows itself and passes every other label
 * to onFragmentSelected, which builds a new fragment for that label and replaces the container.
 * Screens share state through this activity's public fields (the medicine being edited, the
 * selected ids and date, values carried between the new-medicine pages) and through static fields.
 * Settings dialogs and record pushes use a Setup_Fragment and a SharePage added without a
 * container, so any screen can reach them. A medicine photo arrives in onActivityResult after
 * openGallery has stored the target medicine and view.
 */
package com.valrivik.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.valrivik.App;
import com.valrivik.ConfigSetting;
import com.valrivik.MainActivity;
import com.valrivik.R;
import com.valrivik.adapter.MenuAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.AddEdit;
import com.valrivik.fragments.AddMeds;
import com.valrivik.fragments.CalendarFrag;
import com.valrivik.fragments.MedicineReminderSchedule;
import com.valrivik.fragments.NewMedSlidePage;
import com.valrivik.fragments.Setup_Fragment;
import com.valrivik.fragments.AboutUs;
import com.valrivik.fragments.HaveYouTried;
import com.valrivik.fragments.Help;
import com.valrivik.fragments.LocaleBackup;
import com.valrivik.fragments.ServerBackup;
import com.valrivik.fragments.AlertSound;
import com.valrivik.fragments.RemoteNotifications;
import com.valrivik.fragments.SmsNotification;
import com.valrivik.fragments.PublicHealthCard;
import com.valrivik.fragments.UserProfile;
import com.valrivik.fragments.UserProfileAdd;
import com.valrivik.fragments.UserProfileEdit;
import com.valrivik.fragments.DoctorProfile;
import com.valrivik.fragments.DoctorProfileEdit;
import com.valrivik.fragments.DoctorProfileAdd;
import com.valrivik.fragments.PharmacyProfile;
import com.valrivik.fragments.PharmacyProfileAdd;
import com.valrivik.fragments.PharmacyProfileEdit;
import com.valrivik.fragments.UnlockAllFeatures;
import com.valrivik.fragments.StartupPage;
import com.valrivik.fragments.WhatsNew;
import com.valrivik.fragments.Summary;
import com.valrivik.fragments.TimeTaken;
import com.valrivik.fragments.ViewDailySchedule;
import com.valrivik.fragments.DailyVitalsPage;
import com.valrivik.fragments.VitalsGraphPage;
import com.valrivik.fragments.VitalsViewPage;
import com.valrivik.fragments.SharePage;
import com.valrivik.fragments.SharedPublicHealthCard;
import com.valrivik.fragments.SharedSummary;
import com.valrivik.fragments.SharedVitalsViewPage;
import com.valrivik.menu.Menu;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.MenuModel;
import com.valrivik.modules.Setting;
import com.valrivik.utils.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts every screen of the app. Screens are fragments placed in the container by
 * onFragmentSelected(label); the drawer shows menu.Menu's advanced or standard list (MST
 * "menu_mode") and each row opens the screen named for it. The fields below are the values that
 * screens hand to each other through this activity.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Static so fragments can reach the header's user label and scroll image without a reference
     * to this activity; they hold the views of the most recently created HomeActivity.
     */
    public static TextView user;
    public static ImageView scroll;
    public static boolean checkFragment = false;
    public static boolean isFromServerBackup = false;
    /**
     * onCreate reads and clears this flag once, opening Server Backup instead of the start page
     * when it is set.
     */
    public static boolean wcaServerFragment = false;
    public static boolean wcaServerFragmentExit = false;
    public static int heightRel = 0;
    public static int heightLin = 0;
    /**
     * Holds the package name from onCreate until onDestroy, and isAppRunning compares against it.
     */
    static String runningPackage = null;

    public Toolbar toolbar;
    public Toolbar shared_toolbar;
    public TextView shared_user;
    public ProgressDialog progressVitalDialog;

    /**
     * Label of the screen that onFragmentSelected placed last; it is also copied to
     * ConfigSetting.selectedFragment.
     */
    public String fragname = "";
    /**
     * The medicine the Add Meds page edits; null means a new medicine. onMenuSelected and
     * onFragmentSelected clear it in the cases that must start fresh.
     */
    public Medicine edit_med = null;
    public int edit_med_id = 0;
    public int selected_doctor_id = 0;
    public int selected_pharmacy_id = 0;
    public int selected_profile_id = 0;
    /**
     * The day picked on the calendar; getHeaderDate uses today while this is null.
     */
    public Date selected_date = null;
    public String selectedVitals = "";
    public String selectedCategory = "";
    public boolean showSummaryVitals = false;
    public boolean showTestSummary = false;
    public boolean isQuickViewOn = false;
    public boolean isReloadingSched = false;
    public boolean isFromNotif = false;
    public boolean view_scheduled_med = false;
    public boolean view_taken_med = false;
    public boolean take_as_needed = false;
    public boolean is_updating_mealtime = false;
    public boolean update_once = false;
    public boolean vitalsLast30Days = false;
    /**
     * Values typed on the new-medicine pages, kept here because each of those fragments is created
     * anew when it is opened.
     */
    public String new_medicine_name = "";
    public String nms_dose_amount = "";
    public String nms_dose_per_day = "";
    public String nms_medicine_note = "";
    public String nms_doctor = "";
    public String nms_rx_number = "";

    /**
     * Target of the pending photo request: openGallery sets it and onActivityResult reads it, and
     * a null photo_med makes onActivityResult ignore the result.
     */
    Medicine photo_med = null;
    ImageView photo_view = null;
    DrawerLayout drawerLayout;
    ExpandableListView navMenu;
    TextView headerDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        shared_toolbar = (Toolbar) findViewById(R.id.shared_toolbar);
        user = (TextView) findViewById(R.id.user);
        shared_user = (TextView) findViewById(R.id.shared_user);
        scroll = (ImageView) findViewById(R.id.scroll);
        headerDate = (TextView) findViewById(R.id.header_date);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navMenu = (ExpandableListView) findViewById(R.id.nav_menu);
        progressVitalDialog = new ProgressDialog(this);
        // From here until onDestroy, isAppRunning reports true for this package.
        runningPackage = getPackageName();

        // Called for its effect before ConfigSetting.user_name is read on the next line; its
        // return value is discarded.
        new DataHelper(this).getConfigSetting();
        user.setText(ConfigSetting.user_name);
        headerDate.setText(getHeaderDate());
        changeStartupHeaderColor();
        SharedPreferences pref = getSharedPreferences("MST", MODE_PRIVATE);
        // Read once at creation, so later changes to this preference are not seen by this
        // instance.
        isFromNotif = pref.getBoolean("isfromNotification", false);

        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // The adapter must be set before rows can be clicked; onMenuSelected calls loadMenu again
        // when the menu mode changes.
        loadMenu();
        navMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MenuModel group = (MenuModel) parent.getExpandableListAdapter().getGroup(groupPosition);
                // Children of the Other Apps group open a store search instead of a screen; every
                // other child passes its label to onMenuSelected.
                if (group.getIconName().equalsIgnoreCase("Other Apps")) {
                    // No package is named for these apps: the store's search for the row's label.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q="
                            + Uri.encode(group.child.get(childPosition)) + "&c=apps")));
                    return true;
                }
                onMenuSelected(group.child.get(childPosition));
                // Returning true tells the list that the click was handled.
                return true;
            }
        });

        // savedInstanceState is non-null after a recreation such as a rotation; the fragment
        // manager then restores the previous screen, so no new screen is placed.
        if (savedInstanceState == null && wcaServerFragment) {
            // Login with no server backup to restore comes back to the server backup screen
            wcaServerFragment = false;
            onFragmentSelected("Server Backup");
        } else if (savedInstanceState == null) {
            // The start page the user chose in MST, or Startup Page if none is set; an unknown
            // label is only logged and leaves the container empty.
            onFragmentSelected(pref.getString("StartPages", "Startup Page"));
        }
        // When the checker calls back with a store URL, showUpdateDialog opens over the first
        // screen.
        App.ForceUpdateChecker.with(this).onUpdateNeeded(new App.ForceUpdateChecker.OnUpdateNeededListener() {
            @Override
            public void onUpdateNeeded(String updateUrl) {
                showUpdateDialog(updateUrl);
            }
        }).check();
    }

    /**
     * The remote config asks for a newer version: update from the store, or leave the app.
     */
    void showUpdateDialog(final String updateUrl) {
        // Not cancellable: the user must pick Update, which opens the URL and keeps this activity,
        // or No, thanks, which finishes it.
        new AlertDialog.Builder(this).setTitle("New version available")
                .setMessage("Please update the app to the new version to continue.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                }).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * After a "Good" feedback: asks the user to rate the app on the store.
     */
    public void showEvaluationDialog() {
        // Later has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this).setTitle("Rate this app")
                .setMessage("Glad you like it! Would you rate it on Google Play?")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage();
                    }
                }).setNegativeButton("Later", null).show();
    }

    /**
     * Opens the store page for this app's own package name; rating and Check for Updates both use
     * it.
     */
    void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    /**
     * Shows the advanced or the standard drawer list, as MST "menu_mode" says (unset = Standard).
     */
    void loadMenu() {
        String mode = getSharedPreferences("MST", MODE_PRIVATE).getString("menu_mode", "Standard");
        // Only the text Standard, in any case, selects the standard list; any other stored value,
        // such as the Advance that onMenuSelected writes, selects the advanced list.
        List<MenuModel> list = mode.equalsIgnoreCase("Standard")
                ? Menu.getStandardMenuList(true) : Menu.getAdvanceMenuList(true);
        // A new adapter is made each time, so switching the mode rebuilds the whole list.
        navMenu.setAdapter(new MenuAdapter(this, list));
    }

    /**
     * A drawer row: rows that name a screen open it; the others act as their label says.
     */
    public void onMenuSelected(String label) {
        // Closed first so the drawer does not stay over the screen the row opens.
        drawerLayout.closeDrawers();
        // One editor serves every branch that writes MST; commit writes synchronously, and
        // loadMenu reads the preference right afterwards.
        SharedPreferences.Editor editor = getSharedPreferences("MST", MODE_PRIVATE).edit();
        if (label.equalsIgnoreCase("Welcome")) {
            onFragmentSelected("Startup Page");
        } else if (label.equalsIgnoreCase("Standard Menu")) {
            editor.putString("menu_mode", "Standard").commit();
            loadMenu();
        } else if (label.equalsIgnoreCase("Pro Features Menu")) {
            editor.putString("menu_mode", "Advance").commit();
            loadMenu();
        } else if (label.equalsIgnoreCase("Users")) {
            // Each label maps to a fixed row position in the Settings list, and two labels share
            // position 2.
            showSettingsDialog(1);
        } else if (label.equalsIgnoreCase("Notification Reminder") || label.equalsIgnoreCase("Day and Time")) {
            showSettingsDialog(2);
        } else if (label.equalsIgnoreCase("Start of Work Week")) {
            showSettingsDialog(3);
        } else if (label.equalsIgnoreCase("Start Page")) {
            showSettingsDialog(4);
        } else if (label.equalsIgnoreCase("Define Meals Times")) {
            showSettingsDialog(5);
        } else if (label.startsWith("Syncing multiple users")) {
            // Matched by prefix, so any label that begins with this text toggles sync_setting; an
            // unset value counts as off, so the first press turns it on.
            String sync = getSharedPreferences("MST", MODE_PRIVATE).getString("sync_setting", "off");
            sync = sync.equalsIgnoreCase("on") ? "off" : "on";
            editor.putString("sync_setting", sync).commit();
            toastMessage("Syncing multiple users: " + sync.toUpperCase());
        } else if (label.equalsIgnoreCase("Exit")) {
            finish();
        } else if (label.equalsIgnoreCase("Check for Updates")) {
            // Only opens the app's store page; no version is compared here.
            openStorePage();
        } else if (label.equalsIgnoreCase("Add Meds")) {
            // The drawer row starts a new medicine; edit entries set edit_med before opening it.
            edit_med = null;
            onFragmentSelected(label);
        } else {
            // Every other label goes to onFragmentSelected, which logs and ignores a label that
            // has no screen.
            onFragmentSelected(label);
        }
    }

    /**
     * Places the screen that a label names in the container; a label with no screen is ignored.
     */
    public void onFragmentSelected(String label) {
        Fragment fragment = null;
        // Null, empty and Startup Page all open the start page, and label is normalised so that
        // fragname and the fragment tag read Startup Page.
        if (label == null || label.equalsIgnoreCase("") || label.equalsIgnoreCase("Startup Page")) {
            label = "Startup Page";
            fragment = new StartupPage();
        } else if (label.equalsIgnoreCase("Record Meds Taken")) {
            fragment = new TimeTaken();
        } else if (label.equalsIgnoreCase("Summary")) {
            fragment = new Summary();
        } else if (label.equalsIgnoreCase("Calendar")) {
            fragment = new CalendarFrag();
        } else if (label.equalsIgnoreCase("Add/Edit")) {
            fragment = new AddEdit();
        } else if (label.equalsIgnoreCase("View Daily Schedule")) {
            fragment = new ViewDailySchedule();
        } else if (label.equalsIgnoreCase("Settings")) {
            fragment = new Setup_Fragment();
        } else if (label.equalsIgnoreCase("Help & Feedback")) {
            fragment = new Help();
        } else if (label.equalsIgnoreCase("About Us")) {
            fragment = new AboutUs();
        } else if (label.equalsIgnoreCase("Whats New")) {
            fragment = new WhatsNew();
        } else if (label.equalsIgnoreCase("Have You Tried")) {
            fragment = new HaveYouTried();
        } else if (label.equalsIgnoreCase("New Med Slide Page")) {
            fragment = new NewMedSlidePage();
        } else if (label.equalsIgnoreCase("Add Meds")) {
            // The schedule page's save reopens the page shown next with edit_med set: a new
            // medicine's page stays new, and Settings' "Add Medicines" starts a new one.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            // && binds before ||, so this reads as "AddMeds showing a new medicine" or "Settings
            // showing"; from any other screen edit_med stays as the caller set it.
            if (shown instanceof AddMeds && ((AddMeds) shown).medicine == null || shown instanceof Setup_Fragment) edit_med = null;
            fragment = new AddMeds();
        } else if (label.equalsIgnoreCase("Medicine Reminder Schedule")) {
            fragment = new MedicineReminderSchedule();
        } else if (label.equalsIgnoreCase("Daily Vitals")) {
            fragment = new DailyVitalsPage();
        } else if (label.equalsIgnoreCase("Vitals View")) {
            fragment = new VitalsViewPage();
        } else if (label.equalsIgnoreCase("Vitals Graph")) {
            fragment = new VitalsGraphPage();
        } else if (label.equalsIgnoreCase("Server Backup")) {
            fragment = new ServerBackup();
        } else if (label.equalsIgnoreCase("Local Backup")) {
            fragment = new LocaleBackup();
        } else if (label.equalsIgnoreCase("Alert & Sound")) {
            fragment = new AlertSound();
        } else if (label.equalsIgnoreCase("Remote Notifications")) {
            fragment = new RemoteNotifications();
        } else if (label.equalsIgnoreCase("SMS Notification")) {
            fragment = new SmsNotification();
        } else if (label.equalsIgnoreCase("Public Health Card")) {
            fragment = new PublicHealthCard();
        } else if (label.equalsIgnoreCase("User Profile")) {
            fragment = new UserProfile();
        } else if (label.equalsIgnoreCase("User Profile Add")) {
            fragment = new UserProfileAdd();
        } else if (label.equalsIgnoreCase("User Profile Edit")) {
            fragment = new UserProfileEdit();
        } else if (label.equalsIgnoreCase("Doctors")) {
            fragment = new DoctorProfile();
        } else if (label.equalsIgnoreCase("Doctor Edit")) {
            fragment = new DoctorProfileEdit();
        } else if (label.equalsIgnoreCase("Doctor Add")) {
            fragment = new DoctorProfileAdd();
        } else if (label.equalsIgnoreCase("Pharmacy")) {
            fragment = new PharmacyProfile();
        } else if (label.equalsIgnoreCase("Pharmacy Add")) {
            fragment = new PharmacyProfileAdd();
        } else if (label.equalsIgnoreCase("Pharmacy Edit")) {
            fragment = new PharmacyProfileEdit();
        } else if (label.equalsIgnoreCase("In-App Subscriptions") || label.equalsIgnoreCase("Remove Ads")
                || label.equalsIgnoreCase("Vitals Records") || label.equalsIgnoreCase("Public Health Record")) {
            // Four labels open the same upgrade screen, but each keeps its own label, so fragname
            // tells them apart.
            fragment = new UnlockAllFeatures();
        } else if (label.equalsIgnoreCase("Share")) {
            fragment = new SharePage();
        } else if (label.equalsIgnoreCase("Shared Summary")) {
            fragment = new SharedSummary();
        } else if (label.equalsIgnoreCase("Shared Public Health Card")) {
            fragment = new SharedPublicHealthCard();
        } else if (label.equalsIgnoreCase("Shared Vitals View")) {
            fragment = new SharedVitalsViewPage();
        }
        if (fragment == null) {
            Log.d("HomeActivity", "no screen for " + label);
            return;
        }
        // These are set only once a screen is found, so an unknown label leaves fragname and
        // ConfigSetting.selectedFragment at the previous screen.
        fragname = label;
        ConfigSetting.selectedFragment = label;
        // Every placed screen starts with the main toolbar shown and the shared toolbar hidden,
        // which undoes any earlier hideShowToolbar(false) or shared-toolbar switch.
        toolbar.setVisibility(View.VISIBLE);
        shared_toolbar.setVisibility(View.GONE);
        // replace drops whatever the container held and tags the new fragment with its label. No
        // back-stack entry is added, so Back leaves the activity instead of returning to the
        // previous screen. commitAllowingStateLoss lets this run after the state is saved, but the
        // change is then lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, label)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the Settings screen with the dialog of its list row at this position (the drawer's
     * Settings rows name those rows).
     */
    void showSettingsDialog(int position) {
        // The commit in onFragmentSelected is asynchronous, and setupFragment runs pending
        // transactions first, so it finds the Settings fragment just placed instead of adding a
        // second one.
        onFragmentSelected("Settings");
        setupFragment().showSelectedPopUp(position);
    }

    /**
     * The Settings fragment whose dialogs the other screens use: the one shown, else one added
     * without a place in the container.
     */
    Setup_Fragment setupFragment() {
        // Without this, a Settings fragment committed a moment ago would not yet be listed, and a
        // second one would be added.
        getSupportFragmentManager().executePendingTransactions();
        // The first Setup_Fragment found is used, whether it sits in the container or was added
        // earlier without one.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Setup_Fragment) {
                return (Setup_Fragment) fragment;
            }
        }
        Setup_Fragment setup = new Setup_Fragment();
        // commitNow attaches it synchronously, so its dialogs can be shown as soon as this
        // returns; it has no view in the container.
        getSupportFragmentManager().beginTransaction().add(setup, "Settings dialogs").commitNow();
        return setup;
    }

    /**
     * Settings' meal-times dialog (DefineMealTime), from any screen.
     */
    public void showDefineMealTimeDialog() {
        setupFragment().showDefineMealTimeDialog();
    }

    /**
     * Settings' users dialog ("edit" shows delete buttons), from any screen.
     */
    public void showUserEditDialog(String process) {
        setupFragment().showUserEditDialog(process);
    }

    /**
     * Paints the header bar in the first header colour of the settings (Config color1).
     */
    public void changeStartupHeaderColor() {
        ArrayList<Setting> setting = new DataHelper(this).getSetting();
        try {
            // Uses the last Setting row. An empty list, a null colour or text that parseColor
            // rejects lands in the catch and leaves the toolbar colour unchanged.
            toolbar.setBackgroundColor(Color.parseColor(setting.get(setting.size() - 1).color1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The day the dated screens show: the day picked on the calendar, else today.
     */
    public String getHeaderDate() {
        Date date = selected_date != null ? selected_date : new Date();
        // The pattern is fetched from DateUtil on every call; headerDate is set only in onCreate,
        // so a new date or format shows only where a caller sets it again.
        return new SimpleDateFormat(DateUtil.getDateFormat()).format(date);
    }

    /**
     * Marks which main page is open in the header's title.
     */
    public void highlightMainMenu(String menu) {
        // Only stores the name as the toolbar's tag; this class never reads it back.
        toolbar.setTag(menu);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super, so isAppRunning returns false once the activity is going away.
        runningPackage = null;
        super.onDestroy();
    }

    /**
     * Whether the app with this package name has its home screen open.
     */
    public static boolean isAppRunning(String packageName) {
        // Returns false for any name while no HomeActivity is alive, because runningPackage is
        // then null.
        return packageName.equals(runningPackage);
    }

    /**
     * Shows or hides the header bar (a full-screen guide hides it).
     */
    public void hideShowToolbar(boolean show) {
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes a manual backup copy of the database (MainActivity holds the copy itself).
     */
    public void BackupInternalManualDb() {
        MainActivity.BackupInternalManualDb(this, "");
    }

    /**
     * Pushes my updated records to every recipient in ShareSetting: when there is one, a SharePage
     * of its own sends them all as its "update all records" does.
     */
    public static class asyncUpdateSharing extends AsyncTask<String, Void, Boolean> {
        /**
         * The context passed in; onPostExecute acts only when it is a HomeActivity.
         */
        Context ctx;

        public asyncUpdateSharing(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread and only checks whether any ShareSetting row exists. The
            // push itself runs in onPostExecute on the main thread, where the fragment manager can
            // be used.
            return !new DataHelper(ctx).getShareSettings("SELECT * FROM ShareSetting").isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // An empty table or a context that is not a HomeActivity does nothing.
            if (result && ctx instanceof HomeActivity) {
                ((HomeActivity) ctx).sharePushPage().updateAllRecords();
            }
        }
    }

    /**
     * The SharePage that pushes my records (asyncUpdateSharing): added without a place in the
     * container, its view made anew from ShareSetting for each push.
     */
    SharePage sharePushPage() {
        // Found by its tag, so repeated pushes reuse one fragment.
        Fragment page = getSupportFragmentManager().findFragmentByTag("Share updates");
        if (page == null) {
            page = new SharePage();
            getSupportFragmentManager().beginTransaction().add(page, "Share updates").commitNowAllowingStateLoss();
        } else {
            // Detaching and then attaching rebuilds the page's view; commitNow finishes that
            // before the return, so updateAllRecords works on the fresh view.
            getSupportFragmentManager().beginTransaction().detach(page).attach(page).commitNowAllowingStateLoss();
        }
        return (SharePage) page;
    }

    /**
     * Takes a photo of a medicine (camera or gallery). The picture is saved as
     * Documents/MedicinePhoto/yyyyMMddHHmmss.jpg, named in the medicine's image_filename and shown
     * in the given view.
     */
    public void openGallery(View v, Medicine med, ImageView imageView) {
        // Kept in fields because the image arrives later in onActivityResult, which has no other
        // way to know the target medicine and view.
        photo_med = med;
        photo_view = imageView;
        final CharSequence[] options = {"Open Camera", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Open Camera")) {
                    // Request code 1: with no output file given, the camera returns only a small
                    // bitmap in the "data" extra.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                } else if (options[item].equals("Choose from Gallery")) {
                    // Request code 2: the gallery returns a content Uri, which onActivityResult
                    // opens and decodes.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || photo_med == null || (requestCode != 1 && requestCode != 2)) {
            return;
        }
        try {
            Bitmap bitmap;
            if (requestCode == 1) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data it cannot decode, and the check below handles
                // that.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            if (bitmap == null) {
                Log.e("HomeActivity", "medicine photo: image could not be decoded");
                return;
            }
            File folder = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "MedicinePhoto");
            folder.mkdirs();
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            // Quality 100 keeps the most detail that JPEG allows; the same bitmap is shown in the
            // view below, so the view does not reload the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Only the bare file name is kept on the medicine, not the folder path.
            photo_med.image_filename = name;
            // Saved only after the file has been written, so the row names a file only when that
            // write succeeded.
            new DataHelper(this).updateMedicineOnly(photo_med, "", "");
            if (photo_view != null) {
                photo_view.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Any failure in reading, writing or saving is only logged; the medicine keeps its old
            // image_filename if the failure came before it was set.
            Log.e("HomeActivity", "medicine photo: " + e.toString());
        }
    }

    /**
     * Short toast; the sync toggle uses it here.
     */
    public void toastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
