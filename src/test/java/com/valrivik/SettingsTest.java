/*
 * Exercises the Settings screen of a freshly set-up HomeActivity through the same drawer rows and
 * list rows a user taps. Each test then checks what the dialog stored, in the MST preferences or
 * in the last Setting row of the database, and what a later HomeActivity shows. Helpers find the
 * dialog a click opened by searching the shown dialogs from the newest. They also restart the home
 * screen from the intent a setting started, and locate user rows by their radio text. Clicks are
 * followed by draining the main looper so posted work finishes before the checks.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.valrivik.activities.HomeActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.QueryBuilder;
import com.valrivik.fragments.AddMeds;
import com.valrivik.fragments.Setup_Fragment;
import com.valrivik.modules.Setting;
import com.valrivik.modules.UserList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Settings (Setup_Fragment) reached from the drawer's Settings rows, and what each setting changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    HomeActivity home;
    SharedPreferences mst;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mst = RuntimeEnvironment.getApplication().getSharedPreferences("MST", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest dialog on screen that this test's HomeActivity opened (work left over from other tests can't get in). */
    Dialog latest() {
        // Walks from newest to oldest and unwraps each dialog's context through ContextWrapper
        // layers until it reaches this home or a context that is not a wrapper. Dialogs opened by
        // other activities are skipped this way; the method returns null if none of this home's
        // dialogs is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && c != home) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == home) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Clicks a drawer row and returns the dialog it opened. */
    Dialog drawerRow(String label) {
        // Uses StartTest's row clicker on the navigation menu; the idle lets the click's fragment
        // and dialog work run before the dialog is looked up.
        StartTest.clickMenuRow((ExpandableListView) home.findViewById(R.id.nav_menu), label);
        idle();
        return latest();
    }

    /** Clicks a row of the Settings list (the screen must be shown) and returns the dialog it opened. */
    Dialog settingsRow(String label) {
        ListView list = home.findViewById(R.id.listview_setup);
        // Matches rows whose adapter item equals the label and clicks with a newly built row view;
        // the item's position is also passed as its id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return latest();
            }
        }
        // An unknown label fails the test instead of returning null.
        throw new AssertionError("no settings row " + label);
    }

    /**
     * Reads every Setting row and takes the last one as the current configuration, so at least one
     * row must exist.
     */
    Setting config() {
        ArrayList<Setting> setting = new DataHelper(home).getSetting();
        return setting.get(setting.size() - 1);
    }

    /** Starts the HomeActivity that a setting's dialog started after finishing the old one. */
    HomeActivity restarted() {
        // Requires the old home to be finishing and its next started intent to target
        // HomeActivity. It then builds the new home from that same intent, so any extras the
        // intent carries reach it.
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Searches the user_layout children for the radio whose text equals the name; it returns null
     * when no row has that name, which tests use to check a deletion.
     */
    RadioButton userRow(Dialog users, String name) {
        LinearLayout layout = users.findViewById(R.id.user_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            RadioButton radio = layout.getChildAt(i).findViewById(R.id.radio_btn_user);
            if (radio.getText().toString().equals(name)) {
                return radio;
            }
        }
        return null;
    }

    @Test
    public void startPageIsKeptAndTheNextHomeOpensOnIt() {
        // Choosing the Start Page row also puts Setup_Fragment in the container, which later
        // settingsRow calls need to find the list.
        Dialog dialog = drawerRow("Start Page");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Setup_Fragment);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_btn_startup_page)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radio_btn_add_edit)).setChecked(true);
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        // Closing the dialog stores the choice under StartPages by its label.
        assertEquals("Add Meds", mst.getString("StartPages", ""));

        // Reopening the dialog from the Settings list shows the stored choice, and only that radio
        // is checked.
        dialog = settingsRow("Start Page");
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_btn_add_edit)).isChecked());
        assertFalse(((RadioButton) dialog.findViewById(R.id.radio_btn_startup_page)).isChecked());

        // The next start opens the chosen page.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The new home opens on the stored start page once its posted work has run.
        idle();
        assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddMeds);
    }

    @Test
    public void startOfWorkWeekIsStoredAndShownExclusively() {
        // Switches the drawer to its advanced menu, which is where the Start of Work Week row is.
        drawerRow("Pro Features Menu");
        Dialog dialog = drawerRow("Start of Work Week");
        RadioButton monday = dialog.findViewById(R.id.radio_btn1);
        RadioButton sunday = dialog.findViewById(R.id.radio_btn7);
        // Sunday is the default; checking Monday unchecks it, so the radios act as one group.
        assertTrue(sunday.isChecked());
        monday.setChecked(true);
        assertFalse(sunday.isChecked());
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        // The choice is stored as the day's name in the newest Setting row.
        assertEquals("Monday", config().week_start);

        dialog = settingsRow("Start of Work Week");
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_btn1)).isChecked());
        assertFalse(((RadioButton) dialog.findViewById(R.id.radio_btn7)).isChecked());
        dialog.dismiss();
        // The Day and Time dialog still opens after the change and still has its every-day
        // checkbox.
        assertNotNull(drawerRow("Day and Time").findViewById(R.id.chk_everyDay));
    }

    @Test
    public void headerColourPickedIsPaintedOnTheNextHome() {
        // Opening and dismissing the Start Page dialog only serves to put Setup_Fragment on screen
        // for settingsRow.
        drawerRow("Start Page").dismiss();
        Dialog colors = settingsRow("Header Colors");
        colors.findViewById(R.id.img_color_picker1).performClick();
        // The Header Colors dialog stays open under the picker, so latest() returns the picker.
        Dialog picker = latest();
        ((ColorPicker) picker.findViewById(R.id.picker)).setColor(0xFF3366CC);
        picker.findViewById(R.id.btn_dialog_close).performClick();
        // Saved as lower-case #rrggbb without alpha, so 0xFF3366CC becomes #3366cc; colour 2 keeps
        // #C00000.
        assertEquals("#3366cc", config().color1);
        assertEquals("#C00000", config().color2);

        // Closing the remaining Header Colors dialog finishes this home and starts a new one,
        // whose toolbar shows colour 1.
        latest().findViewById(R.id.btn_dialog_close).performClick();
        HomeActivity next = restarted();
        assertEquals(0xFF3366CC, ((ColorDrawable) next.toolbar.getBackground()).getColor());
    }

    @Test
    public void colourPickerTwoKeepsThePairWhenBothWouldBeEqual() {
        drawerRow("Start Page").dismiss();
        settingsRow("Header Colors").findViewById(R.id.img_color_picker2).performClick();
        Dialog picker = latest();
        ((ColorPicker) picker.findViewById(R.id.picker)).setColor(0xFF0C0048);
        picker.findViewById(R.id.btn_dialog_close).performClick();
        assertEquals("#C00000", config().color2);
    }

    @Test
    public void voiceInputOpensSpeechRecognitionForTheUserName() {
        drawerRow("Start Page").dismiss();
        Dialog input = settingsRow("Input Method");
        // Keyboard is the default; choosing voice and ticking chk_ads stores V in input_method and
        // Y in inapp.
        assertTrue(((RadioButton) input.findViewById(R.id.radio_btn_keyboard)).isChecked());
        ((RadioButton) input.findViewById(R.id.radio_btn_voice)).setChecked(true);
        ((android.widget.CheckBox) input.findViewById(R.id.chk_ads)).setChecked(true);
        input.findViewById(R.id.btn_dialog_close).performClick();
        assertEquals("V", config().input_method);
        assertEquals("Y", config().inapp);

        // Closing the dialog restarted home, so home is replaced and later lookups use the new
        // activity.
        home = restarted();
        drawerRow("Pro Features Menu");
        drawerRow("Users").findViewById(R.id.addUser).performClick();
        EditText name = latest().findViewById(R.id.useName);
        long now = SystemClock.uptimeMillis();
        // In voice mode a single ACTION_UP on the name field starts speech input, and the started
        // intent is the recognizer's.
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent speech = shadowOf(home).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
    }

    @Test
    public void usersAddSwitchAndDeleteTheActiveOneGivesMeBack() {
        drawerRow("Pro Features Menu");
        Dialog users = drawerRow("Users");
        // Me is listed, and the All Users row exists but is hidden in this dialog.
        assertNotNull(userRow(users, "Me"));
        assertEquals(View.GONE, userRow(users, "All Users").getVisibility());
        users.findViewById(R.id.addUser).performClick();
        Dialog add = latest();
        ((EditText) add.findViewById(R.id.useName)).setText("A");
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.useName)).setText("Anna");
        add.findViewById(R.id.btn_add).performClick();
        assertFalse(add.isShowing());

        // Reopens the user dialog directly instead of through the drawer.
        home.showUserEditDialog("edit");
        users = latest();
        // Clicking the radio makes Anna the active user in ConfigSetting at once; closing the
        // dialog leaves home on its Settings fragment.
        userRow(users, "Anna").performClick();
        assertEquals("Anna", ConfigSetting.user_name);
        users.findViewById(R.id.btn_dialog_close).performClick();
        idle();
        assertEquals("Settings", home.fragname);

        home.showUserEditDialog("edit");
        users = latest();
        View annaRow = (View) userRow(users, "Anna").getParent();
        // Deleting the active user removes its row at once and makes Me the active user, both on
        // screen and in the database.
        annaRow.findViewById(R.id.deleteUser).performClick();
        assertEquals(null, userRow(users, "Anna"));
        assertTrue(userRow(users, "Me").isChecked());
        ArrayList<UserList> active = new DataHelper(home).getPrimaryUser();
        assertEquals("Me", active.get(0).user_name);
        assertEquals(3, new DataHelper(home).getAllUser(QueryBuilder.getAllUsers()).size());
    }

    @Test
    public void mealTimesDefinedFromAnotherScreenAreSaved() {
        // The meal-time dialog can be opened from home directly, outside Settings.
        home.showDefineMealTimeDialog();
        Dialog meals = latest();
        TextView breakfast = meals.findViewById(R.id.txt_breakfast_time);
        // Breakfast starts at 08:00 am. Pressing OK in the picker sets 7:05, and closing the meal
        // dialog saves it.
        assertEquals("08:00 am", breakfast.getText().toString());
        breakfast.performClick();
        TimePickerDialog picker = (TimePickerDialog) latest();
        picker.updateTime(7, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        meals.findViewById(R.id.btn_dialog_close).performClick();

        DataHelper db = new DataHelper(home);
        // The picked time is stored as "7:05 AM", while untouched defaults keep their "12:00 pm"
        // form. An unset custom slot reads "--:--", and there is one row of defined meal times.
        assertEquals("7:05 AM", db.getMealTime("breakfast"));
        assertEquals("12:00 pm", db.getMealTime("lunch"));
        assertEquals("--:--", db.getMealTime("custom"));
        assertEquals(1, db.getDefineMealTime().size());
    }

    @Test
    public void menuModeSwitchesDrawerAndStartPageRowsAndSyncToggles() {
        drawerRow("Pro Features Menu");
        // Clicking the row sets menu_mode to Advance in preferences.
        assertEquals("Advance", mst.getString("menu_mode", ""));
        ExpandableListView menu = home.findViewById(R.id.nav_menu);
        // In advanced mode, group 4 child 0 of the drawer is Users; the row view is built from the
        // adapter instead of being found on screen.
        View usersRow = menu.getExpandableListAdapter().getChildView(4, 0, false, null, menu);
        assertEquals("Users", ((TextView) usersRow.findViewById(R.id.submenu)).getText().toString());
        home.onFragmentSelected("Startup Page");
        idle();
        // In advanced mode the start page shows the vitals button and hides the add-meds one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.enterVitals).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.enterAddMeds).getVisibility());

        // Clicking the sync row turns sync_setting on, and Standard Menu switches menu_mode back.
        drawerRow("Syncing multiple users (default = OFF)");
        assertEquals("on", mst.getString("sync_setting", ""));
        drawerRow("Standard Menu");
        assertEquals("Standard", mst.getString("menu_mode", ""));
    }
}
