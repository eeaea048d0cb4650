/*
 * Checks start-up routing and sign-in outcomes against a stub server. It covers what the splash
 * opens under stored prefs and storage permission, which logins are refused, and the OTP steps for
 * RMS users and for clients that need one. The pref and flag helpers read what a successful login
 * writes, through AppConfig's instance. dialogMessage reads only a dialog that is still showing,
 * so a dismissed one can't satisfy a later wait.
 */
package com.telvotia.app.yms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvotia.app.yms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Created before and stopped after each test, so stored OTPs and lead states never carry over.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.setUpDevice();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Reads from the same preferences the app writes, through AppConfig's instance.
     */
    private static String pref(String key) {
        return PrefHelper.getStringPref(AppConfig.getInstance(), key);
    }

    private static boolean flag(String key) {
        return PrefHelper.getBooleanPref(AppConfig.getInstance(), key);
    }

    /** The message of the dialog on top, "" when none is showing. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing counts as none, so a dismissed error can't match the
        // next wait.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.txt_msg);
        return message == null ? "" : message.getText().toString();
    }

    private static void waitForDialog(String message) {
        // The comparison is exact: a different message keeps waiting rather than passing.
        AppHost.waitUntil(() -> dialogMessage().equals(message));
    }

    @Test
    public void goodLoginReachesHome() {
        HomeScreen home = Login.toHome("yard1", "Yard@123");

        // The client stored under role "2" in the local database comes from the login response;
        // client_role must hold the same 2.
        assertEquals("Alpha Finance", new YmsDatabaseHelper(home).getClientByRole("2").getClientName());
        assertEquals("yard1", pref("login_id"));
        assertEquals("1", pref("login_role"));
        assertEquals(2, PrefHelper.getIntPref(AppConfig.getInstance(), "client_role"));
        assertEquals("Yard@123", pref("password"));
        assertTrue(flag("is_login") && flag("is_consultant") && flag("ymsAuthStatus") && flag("is_mmv_download"));
        // Both expiries are set to getCurrentMonthDate's value, so a restart on the same day skips
        // the agreement.
        assertEquals(AppUtils.getCurrentMonthDate(), pref("ymsAuthExpiry"));
        assertEquals(AppUtils.getCurrentMonthDate(), pref("userAgreementExpiry"));
        assertEquals("Asha Rao", pref("username"));
    }

    /** A logged-in user starts straight at home, but on a new day is shown the agreement again. */
    @Test
    public void theNextDayTheAgreementIsAskedAgain() {
        Login.toHome("yard1", "Yard@123");
        // Any stored value unlike today's marks the agreement out of date for the splash.
        PrefHelper.putStringPref(AppConfig.getInstance(), "userAgreementExpiry", "2000/Jan/01");

        // A new splash runs on the prefs left by the login. It goes to home, and home hands over
        // to the agreement and finishes.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        HomeScreen home = AppHost.next(splash, HomeScreen.class);
        AppHost.next(home, UserAgreementActivity.class);
        assertTrue(home.isFinishing());
    }

    /** Without storage access the splash asks for it under its overlay, and goes on once it is given. */
    @Test
    public void splashAsksForStorageBeforeGoingOn() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The overlay is started as a service with action "SHOW". peek leaves it queued, so only
        // the action is checked.
        assertEquals("SHOW", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
        // The activity started so far is taken off the queue, so the screen looked at next is the
        // one reached after the permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is passed to the splash directly, with the same code 101 it asked
        // with. The grant comes first so the splash sees storage as allowed.
        splash.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.next(splash, LoginScreen.class);
    }

    /** A storage denial that the system asks no more goes on to the login screen all the same. */
    @Test
    public void splashGoesOnWhenStorageIsDeniedForGood() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // A denial still leads to the login screen: the splash does not stop on a refused
        // permission.
        splash.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.next(splash, LoginScreen.class);
    }

    /** A wrong password, a deactivated login and an app older than the client's stay on the login screen. */
    @Test
    public void refusedLoginsStayOnLogin() {
        LoginScreen login = Login.loginScreen();

        Login.submit(login, "yard1", "Yard@124");
        waitForDialog("Invalid Credential");
        // Dismissed so the next submit's dialogs aren't confused with this one.
        ShadowDialog.getLatestDialog().dismiss();

        Login.submit(login, "blocked1", "Block@123");
        AppHost.waitUntil(() -> "Your login is deactivated. Contact your administrator.".equals(ShadowToast.getTextOfLatestToast()));

        Login.submit(login, "delta1", "Delta@123");
        // The update prompt is recognised by its btn_update view, for a user whose client needs a
        // newer app.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_update) != null);

        // After all three refusals no screen was started, login is still up, and is_login was
        // never set.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(flag("is_login"));
    }

    @Test
    public void emptyUserIdIsRefusedBeforeAnyCall() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "", "Yard@123");
        // Refused at once, with no request's progress dialog over the message.
        assertEquals("Please Enter Username", dialogMessage());
        // Two seconds of main-looper time would let any request show a progress dialog or a toast;
        // the message is unchanged and no toast appears, so nothing was sent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("Please Enter Username", dialogMessage());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** An RMS login waits for the texted OTP; the splash lets today's RMS session on, and sends yesterday's back to the OTP. */
    @Test
    public void rmsUserLogsInWithTheOtpForTheDay() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "rms1", "Rms@1234");
        // The OTP form replaces the login form on the same screen rather than opening a new one.
        AppHost.waitUntil(() -> login.findViewById(R.id.otp_form).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals("OTP sent to your registered mobile number ******0004",
                ((TextView) login.findViewById(R.id.otp_message_txt)).getText().toString());

        // The stub server keeps the last OTP it sent for each user.
        String otp = server.lastOtp("rms1");
        EditText otpField = login.findViewById(R.id.otp_et);
        // Changing only the first digit always gives a wrong code: "9123" becomes "0123" and
        // "4567" becomes "9567".
        otpField.setText((otp.charAt(0) == '9' ? "0" : "9") + otp.substring(1));
        login.findViewById(R.id.loginSubmitIv).performClick();
        waitForDialog("Invalid Credential");
        ShadowDialog.getLatestDialog().dismiss();

        otpField.setText(otp);
        login.findViewById(R.id.loginSubmitIv).performClick();
        // The correct OTP opens the consultant screen and sets the RMS flags, with the expiry set
        // to today's value.
        AppHost.next(login, ConsultantScreen.class);
        assertTrue(flag("is_RMS") && flag("rms_auth_status") && flag("is_login"));
        assertEquals(AppUtils.getCurrentMonthDate(), pref("rms_auth_expiry"));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // An RMS session whose expiry is today goes straight from the splash to the consultant
        // screen.
        AppHost.next(splash, ConsultantScreen.class);

        // With an old expiry the splash sends the user back to login. The OTP form is shown again
        // with the user id filled in.
        PrefHelper.putStringPref(AppConfig.getInstance(), "rms_auth_expiry", "2000/Jan/01");
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        LoginScreen again = AppHost.next(splash, LoginScreen.class);
        AppHost.waitUntil(() -> again.findViewById(R.id.otp_form).getVisibility() == View.VISIBLE);
        assertEquals("rms1", ((EditText) again.findViewById(R.id.login_username_et)).getText().toString());
    }

    /** A user of two clients picks one; that client asks for its own OTP before the consultant form. */
    @Test
    public void clientWithOtpAuthAsksForItsOtp() {
        LoginScreen login = Login.loginScreen();
        Login.submit(login, "yard2", "Yard@456");
        // A user of two clients gets a chooser dialog, found by its listview.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        ListView clients = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, clients.getAdapter().getCount());
        // The second row is built from the adapter and clicked directly, which chooses that
        // client.
        View row = clients.getAdapter().getView(1, null, clients);
        assertEquals("Beta Motor Finance", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        row.performClick();

        // The wait covers both the OTP dialog and the server having sent a code, since the code is
        // typed in next.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_et) != null && !server.lastOtp("yard2").isEmpty());
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.otp_et)).setText(server.lastOtp("yard2"));
        otpDialog.findViewById(R.id.submit_bn).performClick();

        AppHost.next(login, ConsultantScreen.class);
        // The chosen client is role 4. Its OTP flag and expiry keys carry the suffix _4, so each
        // client's OTP state is kept apart.
        assertEquals(4, PrefHelper.getIntPref(AppConfig.getInstance(), "client_role"));
        assertTrue(flag("clientOtpAuthStatus_4"));
        assertEquals(AppUtils.getCurrentMonthDate(), pref("clientOtpAuthExpiry_4"));
    }
}
