/*
 * Handles the server reply to a client login started by YmsLoaderFragment. On success it stores an
 * auth flag, the current AppUtils.getCurrentMonthDate() value and the credentials in preferences.
 * It uses tvs keys when clientRole is 3 with simplifiedYms set, and yms keys otherwise. It then
 * either starts an OTP request or dismisses the dialog and calls finishClientSetup. On failure it
 * shows the message and, if no dialog is showing, opens a login dialog whose AuthResultHandler
 * retries with the same firstArg and secondArg through the fragment's shared dialog field.
 */
package app.inqueue;

import android.view.View;

import org.json.JSONObject;

import com.telvotia.app.yms.screen.AppConfig;

import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import util.AppUtils;
import util.PrefHelper;

/**
 * The two int arguments are never read here; they are only carried on to finishClientSetup,
 * requestYmsOtp and AuthResultHandler.
 */
class AuthCallback implements JsonRequestTask.JsonResponseListener {
    final YmsLoaderFragment fragment;
    final String username;
    final String password;
    final int firstArg;
    final int secondArg;

    AuthCallback(YmsLoaderFragment fragment, String username, String password, int firstArg, int secondArg) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onSuccess(JSONObject object) {
        try {
            // optString yields an empty string when "result" is absent, so a missing key counts as
            // failure instead of throwing.
            boolean success = object.optString("result").equalsIgnoreCase("success");
            if (success) {
                // Picks the preference key set. For example, clientRole 3 with simplifiedYms true
                // writes the tvsAuth keys, while clientRole 3 with simplifiedYms false writes the
                // ymsAuth keys.
                boolean tvsSimplified = fragment.clientRole == 3 && fragment.simplifiedYms;
                if (tvsSimplified) {
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "tvsAuthStatus", true);
                    PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthExpiry", AppUtils.getCurrentMonthDate());
                    PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthUser", username);
                    PrefHelper.putStringPref(AppConfig.getInstance(), "tvsAuthPwd", password);
                } else {
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "ymsAuthStatus", true);
                    PrefHelper.putStringPref(AppConfig.getInstance(), "ymsAuthExpiry", AppUtils.getCurrentMonthDate());
                    PrefHelper.putStringPref(AppConfig.getInstance(), "password", password);
                    if (fragment.otpAuth) {
                        // An OTP check is still needed unless it already passed for the current date
                        boolean otpStatus = PrefHelper.getBooleanPref(AppConfig.getInstance(), "clientOtpAuthStatus_" + fragment.clientRole);
                        boolean otpCurrent = PrefHelper.getStringPref(AppConfig.getInstance(), "clientOtpAuthExpiry_" + fragment.clientRole)
                                .equalsIgnoreCase(AppUtils.getCurrentMonthDate());
                        boolean alreadyAuth = otpStatus && otpCurrent;
                        // When the stored OTP flag is false or its date differs, the login dialog
                        // is dismissed and requestYmsOtp(true, ...) starts the OTP flow. The
                        // return keeps this callback from calling finishClientSetup.
                        if (!alreadyAuth) {
                            if (fragment.dialog != null) {
                                fragment.dialog.setProgressVisibility(View.GONE);
                                fragment.dialog.dismiss();
                            }
                            fragment.requestYmsOtp(true, firstArg, secondArg);
                            return;
                        }
                    }
                }

                // Reached by every success that is not handed to OTP; the isShowing check avoids
                // dismissing a dialog that is not on screen.
                if (fragment.dialog != null && fragment.dialog.isShowing()) {
                    fragment.dialog.setProgressVisibility(View.GONE);
                    fragment.dialog.dismiss();
                }
                fragment.showLoading();
                fragment.finishClientSetup(firstArg, secondArg);
            } else {
                // A missing or empty "message" falls back to a fixed text, so the toast is never
                // blank.
                String error = object.optString("message").isEmpty()
                        ? "Authentication failed." : object.optString("message");
                AppUtils.showToastText(fragment.hostContext, error);

                // A visible dialog means these credentials were typed into it, so only its spinner
                // stops and it stays open for another try. With no dialog, the loader is hidden
                // and a CLIENT_LOGIN dialog is built, prefilled with username and titled with
                // clientName in the tvs case or "YMS" otherwise.
                if (fragment.dialog != null && fragment.dialog.isShowing()) {
                    fragment.dialog.setProgressVisibility(View.GONE);
                } else {
                    fragment.hideLoading();
                    String titleName = (fragment.clientRole == 3 && fragment.simplifiedYms)
                            ? fragment.clientName : "YMS";
                    // The handler keeps a reference to this callback, so a resubmitted login
                    // reuses the same firstArg and secondArg.
                    fragment.dialog = new CommonDialog(fragment.hostContext,
                            CommonDialog.DialogType.CLIENT_LOGIN, titleName, username,
                            new AuthResultHandler(this));
                    fragment.dialog.setCancelable(false);
                    fragment.dialog.show();
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, leaving the dialog and loader in whatever state they
            // had reached.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // A network-level failure keeps the dialog open and only stops its spinner, so the user
        // can resubmit.
        AppUtils.showToastText(fragment.hostContext, error);
        if (fragment.dialog != null) {
            fragment.dialog.setProgressVisibility(View.GONE);
        }
    }
}
