/*
 * Builds the menu data as a list of MenuModel entries: a title entry with no children, then
 * sections whose children are item labels. Both builders return a new list with the same six
 * entries in the same order. The standard list puts Pro Features Menu where the advance list has
 * Share, and its Settings section drops several items. A "DIVIDER" child marks the end of a
 * section, but the Settings and Other Apps sections end without one.
 */
package com.valrivik.menu;

import com.valrivik.modules.MenuModel;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    //Advance Menu
    public static List<MenuModel> getAdvanceMenuList(boolean isChecked) {
        List<MenuModel> data = new ArrayList<>();

        // The title entry gets a label but no children.
        MenuModel topTitleModel = new MenuModel();
        topTitleModel.setIconName("Medicine Scheduler and Tracker");
        data.add(topTitleModel);


        MenuModel headerModel = new MenuModel();
        headerModel.setIconName("Main Pages");
        // Labels are plain strings, so any code matching them by text needs these exact spellings,
        // such as the "Record Meds Taken" and "Add Meds" labels the daily schedule page passes
        // when switching pages.
        headerModel.child.add("Record Meds Taken");
        headerModel.child.add("Summary");
        headerModel.child.add("Calendar");
        headerModel.child.add("Add Meds");
        // "DIVIDER" is a marker child rather than a selectable item; it closes this section.
        headerModel.child.add("DIVIDER");
        data.add(headerModel);


        MenuModel headerModel1 = new MenuModel();
        headerModel1.setIconName("General");
        headerModel1.child.add("Local Backup");
        headerModel1.child.add("Help & Feedback");
        headerModel1.child.add("About Us");
        headerModel1.child.add("Check for Updates");
        headerModel1.child.add("Share");
        headerModel1.child.add("Welcome");
        headerModel1.child.add("Exit");
        headerModel1.child.add("DIVIDER");
        data.add(headerModel1);

        MenuModel headerModel12 = new MenuModel();
        headerModel12.setIconName("In-App Subscriptions");
        // The section and its first child share the same label.
        headerModel12.child.add("In-App Subscriptions");
        headerModel12.child.add("Remove Ads");
        headerModel12.child.add("Vitals Records");
        headerModel12.child.add("Public Health Record");
        headerModel12.child.add("DIVIDER");
        data.add(headerModel12);

        MenuModel headerModel2 = new MenuModel();
        headerModel2.setIconName("Settings");
        headerModel2.child.add("Users");
        headerModel2.child.add("Doctors");
        headerModel2.child.add("Pharmacy");
        headerModel2.child.add("Notification Reminder");
        headerModel2.child.add("Alert & Sound");
        headerModel2.child.add("Day and Time");
        headerModel2.child.add("Define Meals Times");
        headerModel2.child.add("Remote Notifications");
        headerModel2.child.add("Start of Work Week");
        headerModel2.child.add("Start Page");
        headerModel2.child.add("Syncing multiple users (default = OFF)");
        headerModel2.child.add("Standard Menu");
        // The version label is an ordinary child, and no divider follows it.
        headerModel2.child.add("Version 11.7.164");

        data.add(headerModel2);

        MenuModel headerModel3 = new MenuModel();
        headerModel3.setIconName("Other Apps");
        // Other Apps is the last entry and has no trailing divider, in both builders.
        headerModel3.child.add("Tip Tracker- Basic");
        headerModel3.child.add("Advance Tip Tracker");
        headerModel3.child.add("Performance Evaluation Manager");
        headerModel3.child.add("Expense Tracker");
        headerModel3.child.add("Caregiver Assistant");
        headerModel3.child.add("Task and Reward Tracker");

        data.add(headerModel3);


        return data;
    }



    //Standard Menu
    public static List<MenuModel> getStandardMenuList(boolean isChecked) {
        List<MenuModel> data = new ArrayList<>();

        MenuModel topTitleModel = new MenuModel();
        topTitleModel.setIconName("Medicine Scheduler and Tracker");
        data.add(topTitleModel);


        MenuModel headerModel = new MenuModel();
        headerModel.setIconName("Main Pages");
        headerModel.child.add("Record Meds Taken");
        headerModel.child.add("Summary");
        headerModel.child.add("Calendar");
        headerModel.child.add("Add Meds");
        headerModel.child.add("DIVIDER");
        data.add(headerModel);


        MenuModel headerModel1 = new MenuModel();
        headerModel1.setIconName("General");
        headerModel1.child.add("Local Backup");
        headerModel1.child.add("Help & Feedback");
        headerModel1.child.add("About Us");
        headerModel1.child.add("Check for Updates");
        // Takes the slot Share holds in the advance list, so General still has eight children,
        // counting the divider.
        headerModel1.child.add("Pro Features Menu");
        headerModel1.child.add("Welcome");
        headerModel1.child.add("Exit");
        headerModel1.child.add("DIVIDER");
        data.add(headerModel1);

        MenuModel headerModel12 = new MenuModel();
        headerModel12.setIconName("In-App Subscriptions");
        headerModel12.child.add("In-App Subscriptions");
        headerModel12.child.add("Remove Ads");
        headerModel12.child.add("Vitals Records");
        headerModel12.child.add("Public Health Record");
        headerModel12.child.add("DIVIDER");
        data.add(headerModel12);

        MenuModel headerModel2 = new MenuModel();
        headerModel2.setIconName("Settings");
        // Settings here has eight children: Users, Day and Time, Start of Work Week, the syncing
        // item and Standard Menu are all absent.
        headerModel2.child.add("Doctors");
        headerModel2.child.add("Pharmacy");
        headerModel2.child.add("Notification Reminder");
        headerModel2.child.add("Alert & Sound");
        headerModel2.child.add("Define Meals Times");
        headerModel2.child.add("Remote Notifications");
        headerModel2.child.add("Start Page");
        headerModel2.child.add("Version 11.7.164");

        data.add(headerModel2);

        MenuModel headerModel3 = new MenuModel();
        headerModel3.setIconName("Other Apps");
        headerModel3.child.add("Tip Tracker- Basic");
        headerModel3.child.add("Advance Tip Tracker");
        headerModel3.child.add("Performance Evaluation Manager");
        headerModel3.child.add("Expense Tracker");
        headerModel3.child.add("Caregiver Assistant");
        headerModel3.child.add("Task and Reward Tracker");

        data.add(headerModel3);


        return data;
    }


}
