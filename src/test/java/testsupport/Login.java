/*
 * Walks the app's start chain from the splash screen to the home screen. Each step acts on the
 * current screen and then waits, through AppHost.next or nextAny, for the activity it starts. The
 * agreement and master-download screens are taken only when they appear. shown() reads the home
 * screen's current fragment after flushing pending transactions, which the other helpers rely on
 * when they poll.
 */
package testsupport;

import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.ConsultantScreen;
import com.telvotia.app.yms.screen.HomeScreen;
import com.telvotia.app.yms.screen.LoginScreen;
import com.telvotia.app.yms.screen.MasterDownLoad;
import com.telvotia.app.yms.screen.SplashScreen;
import com.telvotia.app.yms.screen.UserAgreementActivity;

import org.robolectric.Robolectric;

/** Walks the app's own start chain, as a user does, from the launcher to the home screen. */
public final class Login {

    private Login() {
    }

    /**
     * setup() runs the splash screen's lifecycle; the login screen is whatever it starts next.
     */
    public static LoginScreen loginScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return AppHost.next(splash, LoginScreen.class);
    }

    /**
     * Only submits; the caller waits for the screen the submit leads to.
     */
    public static void submit(LoginScreen login, String userId, String password) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(userId);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.loginSubmitIv).performClick();
    }

    /** Logs the seed yard user in and goes on through the consultant form, the agreement and the master download. */
    public static HomeScreen toHome(String userId, String password) {
        LoginScreen login = loginScreen();
        submit(login, userId, password);
        // The consultant screen must follow a successful login; other credentials end in a failed
        // wait.
        return fromConsultant(AppHost.next(login, ConsultantScreen.class));
    }

    /** Goes on from the consultant form through the agreement and the master download to the home screen. */
    public static HomeScreen fromConsultant(ConsultantScreen consultant) {
        ((EditText) consultant.findViewById(R.id.consultant_consname_et)).setText("Asha Rao");
        ((EditText) consultant.findViewById(R.id.consultant_mobno_et)).setText("9876543210");
        // The consultant fields are filled with fixed values before submitting.
        consultant.findViewById(R.id.consSubmitIv).performClick();
        // The next screen varies, so it is taken by whatever is started.
        android.app.Activity at = AppHost.nextAny(consultant);
        if (at instanceof UserAgreementActivity) {
            // Agreeing is required before confirming.
            RadioButton agree = at.findViewById(R.id.agree_rb);
            agree.performClick();
            at.findViewById(R.id.confirm_tv).performClick();
            at = AppHost.nextAny(at);
        }
        // The master-download screen moves on without input; only its successor is awaited.
        if (at instanceof MasterDownLoad) {
            at = AppHost.nextAny(at);
        }
        // A ClassCastException here means the chain ended on a screen other than home.
        return (HomeScreen) at;
    }

    /** The fragment the home screen shows, once its pending fragment transactions have run. */
    public static Fragment shown(HomeScreen home) {
        // Without flushing, a just-committed replace would not yet show in the container.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
