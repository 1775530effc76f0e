/*
 * Checks the medicine reminder chain under Robolectric: a medicine saved through DataHelper,
 * alarms re-armed by the DailyTaskScheduler broadcast, the armed PendingIntents fired, and the
 * results read back from the posted notification, the NotificationLogs and Schedule tables,
 * speech, and the mail or SMS text written to the server's outbox folder. Helpers sort the shadow
 * AlarmManager's alarms by receiver class, fire one by sending its PendingIntent and draining the
 * main looper, and poll the outbox because sends run off the main thread. Settings are set either
 * through the real pages opened from HomeActivity or by writing the "MST" preferences directly.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.valrivik.activities.HomeActivity;
import com.valrivik.activities.VoiceDialogActivity;
import com.valrivik.database.DataHelper;
import com.valrivik.database.SQLitHelper;
import com.valrivik.fragments.AlertSound;
import com.valrivik.fragments.RemoteNotifications;
import com.valrivik.modules.Medicine;
import com.valrivik.modules.UserList;
import com.valrivik.reminder.DailyTaskScheduler;
import com.valrivik.services.ServiceTextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Reminders: alarms armed for a saved medicine, the dose/snooze notifications, speech, e-mail/SMS and their settings. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** The server stand-in's data folder; one server per JVM, shared through system properties. */
    static final File DATA;

    static {
        // Resolved once when the class loads; outbox() reads the outbox folder inside it.
        DATA = StubServerListener.data("");
    }

    Application app;
    SharedPreferences mst;
    AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mst = app.getSharedPreferences("MST", Context.MODE_PRIVATE);
        // Its shadow lists every alarm armed so far, which alarmsFor filters.
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** Saves a medicine of user uid, one dose a day an hour from now, the way the reminder page saves it. */
    String saveMedicine(int uid) {
        Medicine m = new Medicine();
        m.uid = uid;
        m.name = "Aspirin";
        m.does_per_day = "1";
        m.stop = 2;
        m.schedule = "Y";
        m.at = "1 Specific Time";
        // The dose is one hour ahead; hh:mm aa keeps only hour and minute, so at 14:20:37
        // specific_time becomes 03:20 PM and the returned timestamp is 15:20:00 of that day, since
        // SECOND is zeroed to match.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        m.specific_time = new SimpleDateFormat("hh:mm aa").format(at.getTime());
        // The test fails at once if the insert reports false, before any alarm is checked.
        assertTrue(new DataHelper(app).insertMedicineOnDetach(m, "0"));
        at.set(Calendar.SECOND, 0);
        // Tests use this string to find the dose's Schedule and NotificationLogs rows by their
        // timestamp column.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at.getTime());
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's daily task re-arms the reminders (DataHelper.setupScheduleNotification). */
    void runDailyTask() {
        // An explicit intent delivers straight to the receiver class; idle lets its posted work
        // finish.
        app.sendBroadcast(new Intent(app, DailyTaskScheduler.class));
        idle();
    }

    List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Keeps only alarms whose saved intent names the receiver; intents without a component
            // are skipped.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) found.add(a);
        }
        return found;
    }

    void fire(ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        // Delivers the alarm's intent as if it had gone off; idle then runs what the receiver
        // posted.
        alarm.operation.send();
        idle();
    }

    Notification posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted under id 0, or null when none was, which the tests read
        // as nothing posted.
        return shadowOf(nm).getNotification(0);
    }

    String column(String sql, String... args) {
        try (Cursor c = new SQLitHelper(app).getReadableDatabase().rawQuery(sql, args)) {
            // First column of the first row, or null when the query matches nothing.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    String outbox() throws Exception {
        File[] files = new File(DATA, "outbox").listFiles();
        StringBuilder all = new StringBuilder();
        // listFiles gives null while the folder does not exist, so that case yields an empty
        // string.
        if (files != null) for (File f : files) all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return all.toString();
    }

    /** Waits for a background send to reach the outbox, then lets its onPostExecute run. */
    String outboxWith(String text, String sentFlag) throws Exception {
        // Waits up to about 10 s (100 rounds of 100 ms) for the text, then up to about 5 s more,
        // draining the looper each round, until the flag reads "false"; either loop just stops on
        // timeout and leaves the caller's assertions to fail.
        for (int i = 0; i < 100 && !outbox().contains(text); i++) Thread.sleep(100);
        for (int i = 0; i < 50 && !"false".equals(mst.getString(sentFlag, "")); i++) {
            Thread.sleep(100);
            idle();
        }
        return outbox();
    }

    static Fragment open(HomeActivity home, String label) {
        home.onFragmentSelected(label);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void savedMedicineGetsItsDoseMissedSnoozeAndEndOfDayAlarms() {
        // User 2's doses are armed; the test saving for user 3 shows that one's are not.
        String due = saveMedicine(2);
        runDailyTask();

        List<ScheduledAlarm> main = alarmsFor(NotificationPublisher.class);
        assertEquals(1, main.size());
        long at = main.get(0).getTriggerAtMs();
        assertEquals(due, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at));
        // The missed-dose alarm lies exactly one hour after the dose: a 15:20:00 dose gets a
        // 16:20:00 one.
        assertEquals(at + 60 * 60 * 1000, alarmsFor(MissedSchedEmailPublisher.class).get(0).getTriggerAtMs());
        List<ScheduledAlarm> snoozes = alarmsFor(NotificationSnoozePublisher.class);
        // Three snoozes with the default settings; the alert page's first snooze choice leaves
        // one.
        assertEquals(3, snoozes.size());
        assertEquals(1, alarmsFor(EndSchedEmailPublisher.class).size());
        assertEquals(1, alarmsFor(DailyTaskScheduler.class).size());
        // The dose's log row is marked SCHEDULED once armed.
        assertEquals("SCHEDULED", column("SELECT email_notification_setting FROM NotificationLogs WHERE timestamp=?", due));
    }

    @Test
    public void theSetReminderServiceReArmsThePendingDoses() {
        String due = saveMedicine(2);
        runDailyTask();
        // Only onCreate runs; the loop below accepts any dose alarm on the due time, since other
        // pending doses may be armed too.
        Robolectric.buildService(com.valrivik.services.ServiceSetReminder.class).create();
        // It arms the pending doses of the next 48 hours, the one an hour from now among them.
        boolean armed = false;
        for (ScheduledAlarm a : alarmsFor(NotificationPublisher.class)) {
            armed |= due.equals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(a.getTriggerAtMs()));
        }
        assertTrue(armed);
        assertTrue(alarmsFor(NotificationSnoozePublisher.class).size() >= 3);
    }

    @Test
    public void cancelSnoozeRemovesTheArmedSnoozes() {
        String due = saveMedicine(2);
        runDailyTask();
        assertEquals(3, alarmsFor(NotificationSnoozePublisher.class).size());
        // Looks up the dose's Schedule id by its timestamp; the snoozes go while the main dose
        // alarm stays.
        com.valrivik.reminder.AddReminder.cancelSnooze(Long.parseLong(column("SELECT id FROM Schedule WHERE timestamp=?", due)), app);
        assertTrue(alarmsFor(NotificationSnoozePublisher.class).isEmpty());
        assertEquals(1, alarmsFor(NotificationPublisher.class).size());
    }

    @Test
    public void aDoseOfAnInactiveUserWithoutNotificationsIsNotArmed() {
        saveMedicine(3);
        runDailyTask();
        assertTrue(alarmsFor(NotificationPublisher.class).isEmpty());
        assertTrue(alarmsFor(MissedSchedEmailPublisher.class).isEmpty());
    }

    @Test
    public void switchingTheUsersNotificationsOffRemovesTheDoseAndMissedDoseAlarms() {
        saveMedicine(2);
        runDailyTask();
        assertEquals(1, alarmsFor(MissedSchedEmailPublisher.class).size());

        DataHelper db = new DataHelper(app);
        UserList vitamins = new UserList();
        vitamins.id = 3;
        // Updates the status of user id 3 and then turns user 2's notifications off; after the
        // next daily run neither the dose nor the missed-dose alarm remains.
        db.updateUserStatus(vitamins);
        db.updateUserNotification(2, "off");
        runDailyTask();
        assertTrue(alarmsFor(NotificationPublisher.class).isEmpty());
        assertTrue(alarmsFor(MissedSchedEmailPublisher.class).isEmpty());
    }

    @Test
    public void firingTheAlarmPostsTheNotificationLogsItAndSnoozeRepostsIt() throws Exception {
        String due = saveMedicine(2);
        runDailyTask();

        fire(alarmsFor(NotificationPublisher.class).get(0));
        Notification n = posted();
        assertEquals("Medicine Scheduled Notification", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("- Aspirin"));
        assertNotNull(n.sound);
        // Firing marks the log row triggered and queues the speech job under
        // ServiceTextToSpeech.JOB_ID.
        assertEquals("YES", column("SELECT is_alarm_triggered FROM NotificationLogs WHERE timestamp=?", due));
        assertNotNull(shadowOf(app.getSystemService(android.app.job.JobScheduler.class)).getPendingJob(ServiceTextToSpeech.JOB_ID));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fire(alarmsFor(NotificationSnoozePublisher.class).get(0));
        assertEquals("Medicine Scheduled Snooze Notification", posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aDoseMovedToAnotherTimeIsRemindedAtTheNewTime() throws Exception {
        saveMedicine(2);
        runDailyTask();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        // Seconds stay zero like the saved dose; the UPDATE has no WHERE, so every Schedule row,
        // here the one dose, moves two hours ahead.
        String moved = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(later.getTime());
        new SQLitHelper(app).getWritableDatabase().execSQL("UPDATE Schedule SET timestamp=?", new Object[]{moved});
        runDailyTask();

        fire(alarmsFor(NotificationPublisher.class).get(0));
        assertNotNull(posted());
        assertTrue(posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("- Aspirin"));
    }

    @Test
    public void notificationReminderFromTheDrawerArmsADailyAlarmAtTheChosenTime() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartTest.clickMenuRow((ExpandableListView) home.findViewById(R.id.nav_menu), "Notification Reminder");
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_btn_on)).setChecked(true);
        // The three taps are expected to land on 9:05 PM, which the trigger time below checks.
        dialog.findViewById(R.id.hr_plus).performClick();
        dialog.findViewById(R.id.min_plus).performClick();
        dialog.findViewById(R.id.ampm_Minus).performClick();
        dialog.findViewById(R.id.btn_dialog_close).performClick();

        ArrayList<com.valrivik.modules.Setting> setting = new DataHelper(app).getSetting();
        assertEquals("on", setting.get(setting.size() - 1).reminder);
        List<ScheduledAlarm> daily = alarmsFor(NotificationPublisher.class);
        assertEquals(1, daily.size());
        // The reminder repeats once a day rather than firing once.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.get(0).getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 21);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 0);
        if (at.before(Calendar.getInstance())) at.add(Calendar.DATE, 1); // 9:05 PM has passed today
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(f.format(at.getTime()), f.format(daily.get(0).getTriggerAtMs()));

        // It carries no dose time, so NotificationPublisher posts nothing and re-arms the daily task in 3 minutes.
        long fired = System.currentTimeMillis();
        fire(daily.get(0));
        assertNull(posted());
        boolean inThree = false;
        for (ScheduledAlarm a : alarmsFor(DailyTaskScheduler.class)) {
            inThree |= a.getTriggerAtMs() - fired >= 3 * 60 * 1000 && a.getTriggerAtMs() - fired < 4 * 60 * 1000;
        }
        assertTrue(inThree);
    }

    @Test
    public void notificationReminderSavedOffRemovesTheDailyAlarm() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Saves on, then off, through the same dialog; the off save must remove the alarm the on
        // save armed.
        for (int id : new int[]{R.id.radio_btn_on, R.id.radio_btn_off}) {
            StartTest.clickMenuRow((ExpandableListView) home.findViewById(R.id.nav_menu), "Notification Reminder");
            idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioButton) dialog.findViewById(id)).setChecked(true);
            dialog.findViewById(R.id.btn_dialog_close).performClick();
        }
        assertTrue(alarmsFor(NotificationPublisher.class).isEmpty());
    }

    @Test
    public void alertAndSoundTurnsTheSoundOffAndChangesTheSnoozes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertSound page = (AlertSound) open(home, "Alert & Sound");
        ((CheckBox) page.getView().findViewById(R.id.cb_sound_notif)).setChecked(false);
        ((android.widget.Spinner) page.getView().findViewById(R.id.sp_snooze_repeat)).setSelection(0);
        // The medicine is saved before pressing Save, and the page's save alone arms its alarms,
        // since no daily task runs here.
        saveMedicine(2);
        page.getView().findViewById(R.id.btnSave).performClick();
        idle();

        assertEquals("off", mst.getString("sound_notif", ""));
        assertEquals(1, alarmsFor(NotificationSnoozePublisher.class).size());
        fire(alarmsFor(NotificationPublisher.class).get(0));
        Notification n = posted();
        assertNull(n.sound);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel named by the channelID preference also carries no sound, not just the
        // notification.
        assertNull(nm.getNotificationChannel(mst.getString("channelID", "")).getSound());
    }

    @Test
    public void spokenReminderThenAMissedDoseMailsAndTextsTheRecipient() throws Exception {
        // SMS is on in the preferences; the recipient checked below is the country code followed
        // by the number's digits, with brackets, space and dash removed.
        mst.edit().putBoolean("is_sms_notification_enabled", true).putString("country_code", "1")
                .putString("sms_number", "(555) 123-4567").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RemoteNotifications page = (RemoteNotifications) open(home, "Remote Notifications");
        ((EditText) page.getView().findViewById(R.id.et_email)).setText("carer@example.com");
        ((CheckBox) page.getView().findViewById(R.id.chkboxMissed)).setChecked(true);
        ((CheckBox) page.getView().findViewById(R.id.cb_sms_enabled)).setChecked(true);
        page.getView().findViewById(R.id.btnSave).performClick();

        String due = saveMedicine(2);
        runDailyTask();
        fire(alarmsFor(NotificationPublisher.class).get(0));
        String text = posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString();

        // The reminder's speech job, as the publisher hands it to ServiceTextToSpeech.
        ServiceController<ServiceTextToSpeech> tts = Robolectric.buildService(ServiceTextToSpeech.class).create();
        int scheduleId = Integer.parseInt(column("SELECT id FROM Schedule WHERE timestamp=?", due));
        Intent work = new Intent().putExtra("notificationText", text).putExtra("schedule_id", scheduleId);
        // Runs the same text and schedule id the publisher would pass to the job.
        TextToSpeech engine = speak(tts.get(), work);
        assertTrue(shadowOf(engine).getLastSpokenText().startsWith("This is your Medication Notification. Your Schedule time is"));
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Speech sets the music stream to 90% of its maximum, cut to an int: a maximum of 15 gives
        // 13.
        assertEquals((int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.9f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The voice dialog is started on the application and carries the dose timestamp.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(due, dialog.getStringExtra("timestamp"));
        tts.destroy();
        // The missed-dose mail guard is still "false" before the missed alarm fires.
        assertEquals("false", mst.getString("isEmailSentMissed", ""));

        fire(alarmsFor(MissedSchedEmailPublisher.class).get(0));
        String sent = outboxWith("mode: missed sched", "isEmailSentMissed");
        assertTrue(sent.contains("To: carer@example.com\nSubject: Missed medicine schedule"));
        assertTrue(sent.contains("To: 15551234567"));
        // The log row still not triggered now reads MISSED SCHEDULED after the mail goes out.
        assertEquals("MISSED SCHEDULED", column("SELECT email_notification_setting FROM NotificationLogs WHERE is_alarm_triggered='NO' AND timestamp=?", due));

        // "Take now" on the voice dialog marks the dose taken.
        VoiceDialogActivity voice = Robolectric.buildActivity(VoiceDialogActivity.class, dialog).setup().get();
        mst.edit().putBoolean("takeNowDontShow", true).commit();
        voice.findViewById(R.id.takeNow).performClick();
        // Take now writes status T to the dose's Schedule row and finishes the dialog.
        assertEquals("T", column("SELECT status FROM Schedule WHERE id=?", String.valueOf(scheduleId)));
        assertTrue(voice.isFinishing());
    }

    /** Runs the service's speech job for work on a worker thread, as JobIntentService runs it, and lets its engine start. */
    static TextToSpeech speak(ServiceTextToSpeech service, Intent work) throws Exception {
        // onHandleWork is not public, so it is reached by reflection with setAccessible.
        Method onHandleWork = ServiceTextToSpeech.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // Runs the job off the main thread; the 300 ms pause gives it time to create its engine,
        // whose init the test then reports as SUCCESS by hand before joining for up to 5 s; an
        // engine made later than that would not be the one returned.
        Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(service, work);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        Thread.sleep(300);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        worker.join(5000);
        return engine;
    }

    @Test
    public void quietHoursWithinOneDayLeaveAReminderOutsideThemAudible() throws Exception {
        // Quiet hours sit in the other half of the day: before noon they are 1 to 2 PM, otherwise
        // 1 to 2 AM, so now lies outside them and speech keeps its 90% volume.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        mst.edit().putBoolean("DisableSound", true).putString("soundTimeFrom", morning ? "01:00 PM" : "01:00 AM")
                .putString("soundTimeTo", morning ? "02:00 PM" : "02:00 AM").commit();
        String due = saveMedicine(2);
        ServiceController<ServiceTextToSpeech> tts = Robolectric.buildService(ServiceTextToSpeech.class).create();
        Intent work = new Intent().putExtra("notificationText", "Your Schedule time is now. Please Take the Medicine(s):\n - Aspirin")
                .putExtra("schedule_id", Integer.parseInt(column("SELECT id FROM Schedule WHERE timestamp=?", due)));
        speak(tts.get(), work);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals((int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.9f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void endOfDayMailListsTodaysPendingDoses() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RemoteNotifications page = (RemoteNotifications) open(home, "Remote Notifications");
        ((EditText) page.getView().findViewById(R.id.et_email)).setText("doctor@example.com");
        ((CheckBox) page.getView().findViewById(R.id.chkboxTime)).setChecked(true);
        page.getView().findViewById(R.id.btnSave).performClick();
        saveMedicine(2);

        app.sendBroadcast(new Intent(app, refreshNotificationSchedule.class));
        idle();
        // The end-of-day alarm is armed in the background, so this polls up to about 5 s for it.
        for (int i = 0; i < 50 && alarmsFor(EndSchedEmailPublisher.class).isEmpty(); i++) Thread.sleep(100);
        Thread.sleep(100);
        // The end-of-day guard reads "false" before the alarm fires.
        assertEquals("false", mst.getString("isEmailSentEnd", ""));
        fire(alarmsFor(EndSchedEmailPublisher.class).get(0));
        String sent = outboxWith("doctor@example.com", "isEmailSentEnd");
        assertTrue(sent.contains("Subject: End of day medicine report"));
        assertTrue(sent.contains("Aspirin at"));
    }

    @Test
    public void theEndOfDayMailIsReArmedOnADeviceInAnotherLanguage() throws Exception {
        while (new SimpleDateFormat("HH:mm").format(new Date()).equals("23:59")) Thread.sleep(1000);
        mst.edit().putString("isEmailSentEnd", "true").putString("prim_end_time", "11:59 PM").commit();
        Locale shown = Locale.getDefault();
        // Runs the receiver under a Korean default locale; finally restores the old one so later
        // tests keep it.
        Locale.setDefault(Locale.KOREA);
        try {
            app.sendBroadcast(new Intent(app, NotificationPublisher.class));
            idle();
        } finally {
            Locale.setDefault(shown);
        }
        // The guard is reset and one end-of-day alarm is armed again.
        assertEquals("false", mst.getString("isEmailSentEnd", ""));
        assertEquals(1, alarmsFor(EndSchedEmailPublisher.class).size());
    }

    @Test
    public void aDoseWithNothingToMailLeavesTheMailGuardsOpen() throws Exception {
        mst.edit().putString("isEmailSent", "false").putString("isEmailSentMissed", "false").commit();
        saveMedicine(2);
        runDailyTask();
        // Marks every dose Skipped, so neither alarm has anything to mail and both guards stay
        // "false".
        new SQLitHelper(app).getWritableDatabase().execSQL("UPDATE Schedule SET time='Skipped'");
        fire(alarmsFor(NotificationPublisher.class).get(0));
        fire(alarmsFor(MissedSchedEmailPublisher.class).get(0));
        assertEquals("false", mst.getString("isEmailSent", ""));
        assertEquals("false", mst.getString("isEmailSentMissed", ""));
    }

    @Test
    public void endOfDayTakenMailWithoutAllUsersListsNoOtherUsersDoses() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RemoteNotifications page = (RemoteNotifications) open(home, "Remote Notifications");
        ((CheckBox) page.getView().findViewById(R.id.chkboxEndOfDayTaken)).setChecked(true);
        ((CheckBox) page.getView().findViewById(R.id.chkboxIncludeAllUsers)).setChecked(true);
        ((EditText) page.getView().findViewById(R.id.et_email)).setText("family@example.com");
        // The first save sets up an all-users mail; the second, with all users cleared, a mail for
        // the own user only, and both mails go out.
        page.getView().findViewById(R.id.btnSave).performClick();
        ((CheckBox) page.getView().findViewById(R.id.chkboxIncludeAllUsers)).setChecked(false);
        ((EditText) page.getView().findViewById(R.id.et_email)).setText("own@example.com");
        page.getView().findViewById(R.id.btnSave).performClick();
        saveMedicine(2);
        // No user is active, so the own-user filter has no user id.
        new SQLitHelper(app).getWritableDatabase().execSQL("UPDATE User SET isActive='F'");
        // Every dose is taken at 08:00 AM, so only the user filter decides what each mail lists.
        new SQLitHelper(app).getWritableDatabase().execSQL("UPDATE Schedule SET status='T', taken_time='08:00 AM'");

        mst.edit().putString("isEmailSentEnd", "false").commit();
        app.sendBroadcast(new Intent(app, EndSchedEmailPublisher.class));
        idle();
        String sent = outboxWith("To: own@example.com", "isEmailSentEnd");
        // Each mail's list runs from its header to its first "username:" marker; the all-users
        // mail lists the dose, the own-user one does not.
        String family = sent.substring(sent.indexOf("To: family@example.com\nSubject: Medicines taken today"));
        assertTrue(family.substring(0, family.indexOf("username:")).contains("Aspirin at 08:00 AM"));
        String own = sent.substring(sent.indexOf("To: own@example.com\nSubject: Medicines taken today"));
        assertFalse(own.substring(0, own.indexOf("username:")).contains("Aspirin"));
        assertEquals("false", mst.getString("isEmailSentEnd", ""));
    }

    @Test
    public void smsNotificationVerifiesTheNumberWithTheCodeTheServerTexted() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RemoteNotifications remote = (RemoteNotifications) open(home, "Remote Notifications");
        remote.getView().findViewById(R.id.btnSmsNotification).performClick();
        idle();
        Fragment sms = home.getSupportFragmentManager().findFragmentById(R.id.container);
        ((CheckBox) sms.getView().findViewById(R.id.cb_enable_sms)).setChecked(true);
        ((EditText) sms.getView().findViewById(R.id.phone)).setText("(555) 987-6543");
        sms.getView().findViewById(R.id.btnSave).performClick();

        String text = "";
        for (int i = 0; i < 100 && !text.contains("5559876543\n\nYour verification code is "); i++) {
            Thread.sleep(100);
            text = outbox();
        }
        // 26 is the length of "Your verification code is ", so the six characters after it are the
        // code.
        String code = text.substring(text.lastIndexOf("Your verification code is ") + 26).substring(0, 6);
        android.app.Dialog dialog = null;
        // The code dialog appears once the background send returns, so this polls up to about 5 s
        // for it.
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            idle();
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.code)).setText(code);
        dialog.findViewById(R.id.confirm).performClick();
        for (int i = 0; i < 50 && !mst.getBoolean("is_sms_notification_enabled", false); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(mst.getBoolean("is_sms_notification_enabled", false));
        // Once confirmed, SMS is enabled and the number is stored as typed, brackets and all.
        assertEquals("(555) 987-6543", mst.getString("sms_number", ""));
    }
}
