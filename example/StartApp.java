/*
 * Drives the app through its start-up screens as a Robolectric test. It starts the stub server,
 * prepares the device, then builds whatever activity the package's launch intent names. A loop
 * prints each screen's visible texts and acts on that screen: it logs in, fills the consultant
 * form or accepts the agreement. After each action it waits for AppHost.nextAny to return the next
 * screen. The home screen ends the run, as does a login screen when no user is given. If no next
 * screen arrives, any showing dialog is printed and the test fails naming the screen it stopped
 * on. The server is stopped in the finally block on every exit from the loop.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.ConsultantScreen;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.LoginScreen;
import com.telvotia.app.yms.screen.UserAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.inqueue.YmsLoaderFragment;
import stubs.server.StubServer;
import testsupport.AppHost;
import testsupport.Login;

/**
 * The app's start (README, "Start"): the stub server, then the app launched as Android launches it,
 * by the package's MAIN/LAUNCHER activity, with Robolectric as its Android host. Prints each screen
 * it reaches with its visible texts. With -Dyms.user and -Dyms.password it logs in as that user and
 * goes on to the home screen (consultant form: -Dyms.name, -Dyms.mobile).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        AppHost.setUpDevice();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is resolved by name from the launch intent, so the test follows
            // whichever activity the manifest marks as launcher. setup() drives it through create,
            // start, resume and visible before it is read.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            String user = System.getProperty("yms.user");
            while (true) {
                if (screen instanceof HomeScreen) {
                    HomeScreen home = (HomeScreen) screen;
                    // The home screen first shows a YmsLoaderFragment in its frame container;
                    // waiting until it is replaced makes the printed texts those of the loaded
                    // content rather than the loader.
                    AppHost.waitUntil(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof YmsLoaderFragment));
                }
                print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
                // The home screen always ends the run. A login screen ends it only when yms.user
                // is unset, so a run without credentials prints the login screen and passes.
                if (screen instanceof HomeScreen || (user == null && screen instanceof LoginScreen)) return;
                if (screen instanceof LoginScreen) {
                    // A missing yms.password is sent as an empty string, not null.
                    Login.submit((LoginScreen) screen, user, System.getProperty("yms.password", ""));
                } else if (screen instanceof ConsultantScreen) {
                    ((EditText) screen.findViewById(R.id.consultant_consname_et)).setText(System.getProperty("yms.name", "Asha Rao"));
                    ((EditText) screen.findViewById(R.id.consultant_mobno_et)).setText(System.getProperty("yms.mobile", "9876543210"));
                    // Both form fields are filled before the submit click, so the click sees the
                    // values from the properties or the built-in defaults.
                    screen.findViewById(R.id.consSubmitIv).performClick();
                } else if (screen instanceof UserAgreementActivity) {
                    // The agree option is clicked before confirm, since the confirm click is the
                    // step that should lead on to the next screen.
                    screen.findViewById(R.id.agree_rb).performClick();
                    screen.findViewById(R.id.confirm_tv).performClick();
                }
                // An AssertionError from nextAny is treated as "no next screen came".
                try {
                    screen = AppHost.nextAny(screen);
                } catch (AssertionError stuck) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // A still-showing dialog is printed before failing, so its texts appear in the
                    // output; the new error wraps the original one as its cause.
                    if (dialog != null && dialog.isShowing()) print("dialog", dialog.getWindow().getDecorView());
                    throw new AssertionError("stopped at " + screen.getClass().getSimpleName(), stuck);
                }
            }
        } finally {
            AppHost.stop(server);
        }
    }

    /**
     * Output is a "== title" header followed by one indented line per visible text, printed as one
     * block.
     */
    private static void print(String title, View root) {
        StringBuilder out = new StringBuilder("== ").append(title).append('\n');
        texts(root, out);
        System.out.println(out);
    }

    /**
     * Walks the view tree depth first in child order. A view that is not shown is skipped together
     * with its whole subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText reports its hint instead. For example, an empty mobile field with
            // hint "Mobile" prints "  Mobile".
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            // Texts are trimmed, and blank or null texts are left out, so spacer labels add no
            // lines.
            if (shown != null && shown.toString().trim().length() > 0) out.append("  ").append(shown.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
