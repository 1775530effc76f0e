/*
 * Holds one navigation menu entry, made of a label, a drawable resource id and lists of child
 * labels and child icons. It also supplies the fixed table that maps menu labels to drawable ids.
 */
package com.valrivik.modules;

import android.content.ContentValues;

import com.valrivik.R;

import java.util.ArrayList;

public class MenuModel {


    public String iconName = "";
    /**
     * Stays -1 until setIconImg stores a drawable id.
     */
    public int iconImg = -1;
    /**
     * child and child_icon start empty; no method here adds to them or keeps their lengths in
     * step.
     */
    public ArrayList<String> child = new ArrayList<>();
    public ArrayList<Integer> child_icon = new ArrayList<>();


    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getIconImg() {
        return iconImg;
    }

    public void setIconImg(int iconImg) {
        this.iconImg = iconImg;
    }

    /**
     * Builds a new ContentValues on each call, keyed by the exact label text with drawable ids as
     * Integer values. A lookup must spell the label exactly as here, including case and
     * punctuation, and a label not listed has no entry.
     */
    public ContentValues getAssignedIcons() {

        ContentValues map = new ContentValues();
        map.put("Record Meds Taken", R.drawable.ic_menu_meds_taken);
        map.put("Summary", R.drawable.ic_menu_summary);
        map.put("Calendar", R.drawable.ic_menu_calendar);
        map.put("Add Meds", R.drawable.ic_menu_addmeds);
        map.put("Local Backup", R.drawable.ic_menu_local_backup);
        map.put("Help & Feedback", R.drawable.ic_menu_help_feedback);
        map.put("About Us", R.drawable.ic_menu_about_us);
        map.put("Check for Updates", R.drawable.ic_check_update);
        map.put("Share", R.drawable.ic_share_white24);
        map.put("Welcome", R.drawable.ic_menu_welcome);
        map.put("Exit", R.drawable.ic_menu_exit);
        map.put("In-App Subscriptions", R.drawable.ic_menu_unlock);
        map.put("Remove Ads", R.drawable.ic_menu_remove_ads);
        map.put("Server Backup", R.drawable.ic_menu_server_backup);
        map.put("Import Pharmacy Prescription", R.drawable.ic_menu_import_pharmacy);
        map.put("Users", R.drawable.ic_menu_users);
        map.put("Doctors", R.drawable.ic_menu_doctors);
        map.put("Pharmacy", R.drawable.ic_menu_pharmacy);
        map.put("Notification Reminder", R.drawable.ic_menu_notification);
        map.put("Alert & Sound", R.drawable.ic_menu_alert_sound);
        map.put("Day and Time", R.drawable.ic_menu_day_time);
        map.put("Define Meals Times", R.drawable.ic_menu_define_meal_times);
        map.put("Remote Notifications", R.drawable.ic_menu_email_notification);
        map.put("Start of Work Week", R.drawable.ic_menu_start_of_week);
        map.put("Start Page", R.drawable.ic_menu_start_page);
        map.put("Syncing multiple users (default = OFF)", R.drawable.ic_menu_sync_white);
        // Standard Menu and Pro Features Menu share one drawable.
        map.put("Standard Menu", R.drawable.ic_menu_2);
        map.put("Pro Features Menu", R.drawable.ic_menu_2);
        map.put("Version 11.7.164", R.drawable.mst_logo);

        // The last six labels map to their own logo drawables.
        map.put("Tip Tracker- Basic", R.drawable.tipsee_elite_logo);
        map.put("Advance Tip Tracker", R.drawable.tipsee_logo);
        map.put("Performance Evaluation Manager", R.drawable.pem_logo);
        map.put("Expense Tracker", R.drawable.xp_tracker_logo);
        map.put("Caregiver Assistant", R.drawable.cga_logo);
        map.put("Task and Reward Tracker", R.drawable.trt_logo);

        return map;
    }

}
