package com.valrivik.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.valrivik.ConfigSetting;
import com.valrivik.MainActivity;
import com.valrivik.R;
import com.valrivik.adapter.MenuAdapter;
import com.valrivik.database.DataHelper;
import com.valrivik.fragments.Setup_Fragment;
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
import com.valrivik.fragments.PharmacyPage;
import com.valrivik.fragments.StartupPage;
import com.valrivik.menu.Menu;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.MenuModel;
import com.valrivik.modules.Setting;
import com.valrivik.utils.DateUtil;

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

    public static TextView user;
    public static ImageView scroll;
    public static boolean checkFragment = false;
    public static boolean isFromServerBackup = false;
    public static boolean wcaServerFragment = false;
    public static boolean wcaServerFragmentExit = false;
    public static int heightRel = 0;
    public static int heightLin = 0;
    static String runningPackage = null;

    public Toolbar toolbar;
    public Toolbar shared_toolbar;
    public TextView shared_user;
    public ProgressDialog progressVitalDialog;

    public String fragname = "";
    public Medicine edit_med = null;
    public int edit_med_id = 0;
    public int selected_doctor_id = 0;
    public int selected_pharmacy_id = 0;
    public int selected_profile_id = 0;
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
    public String new_medicine_name = "";
    public String nms_dose_amount = "";
    public String nms_dose_per_day = "";
    public String nms_medicine_note = "";
    public String nms_doctor = "";
    public String nms_rx_number = "";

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
        runningPackage = getPackageName();

        new DataHelper(this).getConfigSetting();
        user.setText(ConfigSetting.user_name);
        headerDate.setText(getHeaderDate());
        changeStartupHeaderColor();
        SharedPreferences pref = getSharedPreferences("MST", MODE_PRIVATE);
        isFromNotif = pref.getBoolean("isfromNotification", false);

        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        loadMenu();
        navMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MenuModel group = (MenuModel) parent.getExpandableListAdapter().getGroup(groupPosition);
                onMenuSelected(group.child.get(childPosition));
                return true;
            }
        });

        if (savedInstanceState == null) {
            onFragmentSelected(pref.getString("StartPages", "Startup Page"));
        }
    }

    /**
     * Shows the advanced or the standard drawer list, as MST "menu_mode" says (unset = Standard).
     */
    void loadMenu() {
        String mode = getSharedPreferences("MST", MODE_PRIVATE).getString("menu_mode", "Standard");
        List<MenuModel> list = mode.equalsIgnoreCase("Standard")
                ? Menu.getStandardMenuList(true) : Menu.getAdvanceMenuList(true);
        navMenu.setAdapter(new MenuAdapter(this, list));
    }

    /**
     * A drawer row: rows that name a screen open it; the others act as their label says.
     */
    public void onMenuSelected(String label) {
        drawerLayout.closeDrawers();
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
            String sync = getSharedPreferences("MST", MODE_PRIVATE).getString("sync_setting", "off");
            sync = sync.equalsIgnoreCase("on") ? "off" : "on";
            editor.putString("sync_setting", sync).commit();
            toastMessage("Syncing multiple users: " + sync.toUpperCase());
        } else if (label.equalsIgnoreCase("Exit")) {
            finish();
        } else {
            onFragmentSelected(label);
        }
    }

    /**
     * Places the screen that a label names in the container; a label with no screen is ignored.
     */
    public void onFragmentSelected(String label) {
        Fragment fragment = null;
        if (label == null || label.equalsIgnoreCase("") || label.equalsIgnoreCase("Startup Page")) {
            label = "Startup Page";
            fragment = new StartupPage();
        } else if (label.equalsIgnoreCase("Settings")) {
            fragment = new Setup_Fragment();        } else if (label.equalsIgnoreCase("Public Health Card")) {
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
        } else if (label.equalsIgnoreCase("Import Pharmacy Prescription")) {
            fragment = new PharmacyPage();
        }
        if (fragment == null) {
            Log.d("HomeActivity", "no screen for " + label);
            return;
        }
        fragname = label;
        ConfigSetting.selectedFragment = label;
        toolbar.setVisibility(View.VISIBLE);
        shared_toolbar.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, label)
                .commitAllowingStateLoss();
    }

    /**
     * Opens the Settings screen with the dialog of its list row at this position (the drawer's
     * Settings rows name those rows).
     */
    void showSettingsDialog(int position) {
        onFragmentSelected("Settings");
        setupFragment().showSelectedPopUp(position);
    }

    /**
     * The Settings fragment whose dialogs the other screens use: the one shown, else one added
     * without a place in the container.
     */
    Setup_Fragment setupFragment() {
        getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Setup_Fragment) {
                return (Setup_Fragment) fragment;
            }
        }
        Setup_Fragment setup = new Setup_Fragment();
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
        return new SimpleDateFormat(DateUtil.getDateFormat()).format(date);
    }

    /**
     * Marks which main page is open in the header's title.
     */
    public void highlightMainMenu(String menu) {
        toolbar.setTag(menu);
    }

    @Override
    protected void onDestroy() {
        runningPackage = null;
        super.onDestroy();
    }

    /**
     * Whether the app with this package name has its home screen open.
     */
    public static boolean isAppRunning(String packageName) {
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
     * Pushes my updated records to every recipient in ShareSetting.
     */
    public static class asyncUpdateSharing extends AsyncTask<String, Void, Boolean> {
        Context ctx;

        public asyncUpdateSharing(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return !new DataHelper(ctx).getShareSettings("SELECT * FROM ShareSetting").isEmpty();
        }
    }

    public void toastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
