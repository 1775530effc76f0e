/*
 * Robolectric tests that drive registration, login, forgotten password and the server-backup
 * screen through the real activities, exchanging data with the server through StubServerListener's
 * post, data and waitFor. Every test uses a fresh address from newEmail, so accounts made by
 * earlier tests never collide. Server replies arrive asynchronously, so the tests poll with
 * waitFor before asserting on started activities, toasts or preferences. The static
 * HomeActivity.wcaServerFragment persists across tests, and the forgot-password test resets it.
 */
package com.valrivik;

import static com.valrivik.StubServerListener.data;
import static com.valrivik.StubServerListener.post;
import static com.valrivik.StubServerListener.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.activities.ForgotPassword;
import com.valrivik.activities.HomeActivity;
import com.valrivik.activities.Login;
import com.valrivik.activities.Registration;
import com.valrivik.fragments.BackupDataWcaServer;
import com.valrivik.services.ServiceLoginTimeUploadFile;
import com.valrivik.services.ServiceWcaServerBackup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Account (registration, login, forgot password) and the server backup screen and launch upload, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountBackupTest {

    Application app;
    SharedPreferences mst;

    @Before
    public void setUp() throws Exception {
        StubServerListener.forgetFileProviderPaths();
        app = RuntimeEnvironment.getApplication();
        // The tests set skip_ask_permission and login_response_id through this handle and read the
        // login results back from it.
        mst = app.getSharedPreferences("MST", Context.MODE_PRIVATE);
    }

    static String newEmail() {
        return "user" + System.nanoTime() + "@mail.example";
    }

    /** Registers an account on the stand-in and returns its id. */
    static String account(String email, String password) throws Exception {
        // The reply's info.id holds the new account id. If it is missing, a JSONException fails
        // the test at this point, before any screen is driven.
        return new JSONObject(post("/MST1/admin/wsregistration.php", "email", email, "password", password))
                .getJSONObject("info").getString("id");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Intent waitForStart(Activity a) throws Exception {
        // Activities start only after the server has answered, so the test polls until one is
        // queued and then takes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void logIn(Login login, String email, String password) {
        type(login, R.id.login_email_address, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void registrationLeadsToLoginAndAFreshAccountLandsOnTheServerBackupScreen() throws Exception {
        // Set before MainActivity is built, because the test expects its first started activity to
        // be Registration.
        mst.edit().putBoolean("skip_ask_permission", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Registration.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String email = newEmail();
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        type(registration, R.id.register_user_name, "Ann");
        type(registration, R.id.register_email_address, email);
        type(registration, R.id.register_password, "secret1");
        registration.findViewById(R.id.register_btn).performClick();
        assertEquals(Login.class.getName(), waitForStart(registration).getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        logIn(login, email, "secret1");
        assertEquals(HomeActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertEquals(email, mst.getString("login_response_email", ""));
        // A successful login must also start the launch-time upload service, not just
        // HomeActivity.
        assertEquals(ServiceLoginTimeUploadFile.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper lets the pending fragment transaction commit before R.id.frame is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Server Backup", home.fragname);
        BackupDataWcaServer server = (BackupDataWcaServer) home.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals(email, ((TextView) server.getView().findViewById(R.id.txt_login_email)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        String email = newEmail();
        account(email, "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A four-letter password is refused without a server call: the field error is already set
        // when the next line runs, with no waitFor.
        logIn(login, email, "four");
        assertEquals("Invalid Password", ((EditText) login.findViewById(R.id.login_password)).getError().toString());

        logIn(login, email, "wrong-password");
        // A refusal from the server shows up only as a toast; no activity is started and no
        // account id is stored.
        waitFor(() -> "Login Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", mst.getString("login_response_id", ""));
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatLogsIn() throws Exception {
        String email = newEmail();
        account(email, "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        assertEquals(ForgotPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        // Prefixing "nobody" gives an address that was never registered.
        type(forgot, R.id.forgot_email_address, "nobody" + email);
        forgot.findViewById(R.id.forgot_btn).performClick();
        waitFor(() -> ((EditText) forgot.findViewById(R.id.forgot_email_address)).getError() != null);
        assertEquals("Invalid User", ((EditText) forgot.findViewById(R.id.forgot_email_address)).getError().toString());

        type(forgot, R.id.forgot_email_address, email);
        forgot.findViewById(R.id.forgot_btn).performClick();
        assertEquals(Login.class.getName(), waitForStart(forgot).getComponent().getClassName());
        String password = null;
        // Picks the mail whose first line is addressed to this account and keeps the digits after
        // "password: ", so "password: 482913" yields "482913". If no mail matches, password stays
        // null and the login below fails.
        for (File mail : data("outbox").listFiles()) {
            String text = new String(Files.readAllBytes(mail.toPath()), "UTF-8");
            if (text.startsWith("To: " + email + "\n")) password = text.replaceAll("(?s).*password: (\\d+).*", "$1");
        }
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        logIn(again, email, password);
        assertEquals(HomeActivity.class.getName(), waitForStart(again).getComponent().getClassName());
        assertEquals(email, mst.getString("login_response_email", ""));
        // Reset so that later tests start with the flag false.
        HomeActivity.wcaServerFragment = false; // read by the next HomeActivity, which this test does not open
    }

    @Test
    public void serverBackupScreenSendsALoggedOutUserToRegistration() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no stored login id, opening Server Backup must start Registration and finish the
        // home screen.
        home.onFragmentSelected("Server Backup");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Registration.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void everyLoggedInLaunchUploadsABackupThatTheServerLists() throws Exception {
        String uid = account(newEmail(), "secret1");
        // Storing the id makes the launch count as logged in, and MainActivity must then start the
        // backup service.
        mst.edit().putBoolean("skip_ask_permission", true).putString("login_response_id", uid).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ServiceWcaServerBackup.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // Robolectric does not run a started service by itself, so the test creates it directly.
        Robolectric.buildService(ServiceWcaServerBackup.class).create();
        // An upload counts as finished once last_successful_backup_date is no longer empty.
        waitFor(() -> !mst.getString("last_successful_backup_date", "").isEmpty());
        String list = post("/MST1/admin/wsgetfilelist.php", "uid", uid);
        // The raw list is passed as the failure message. The first listed file must come from a
        // manual backup.
        assertTrue(list, new JSONObject(list).getJSONArray("info").getJSONObject(0).getString("file").contains("/manual-"));
    }
}
