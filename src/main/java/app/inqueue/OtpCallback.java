/*
 * Handles replies to an OTP request from YmsLoaderFragment. A "TRUE" response_status puts the
 * server message into the OTP dialog, either updating the one on screen or creating an OTP_TYPE
 * dialog wired to OtpDialogHandler. Any other status, and any network error, only stops the
 * spinner and shows a toast. firstArg and secondArg are carried only for OtpDialogHandler.
 */
package app.inqueue;

import android.view.View;

import org.json.JSONObject;

import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import util.AppUtils;

class OtpCallback implements JsonRequestTask.JsonResponseListener {
    final YmsLoaderFragment fragment;
    final int firstArg;
    final int secondArg;

    OtpCallback(YmsLoaderFragment fragment, int firstArg, int secondArg) {
        this.fragment = fragment;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onSuccess(JSONObject object) {
        if (object.optString("response_status").equalsIgnoreCase("TRUE")) {
            String otpMessage = object.optString("message");
            // A dialog already on screen is reused, so a resend only swaps its message instead of
            // stacking a second dialog. The login dialog is dismissed before the first request, so
            // that path builds a new one.
            if (fragment.dialog != null && fragment.dialog.isShowing()) {
                fragment.dialog.setProgressVisibility(View.GONE);
                fragment.dialog.setOtpMessage(otpMessage);
            } else {
                fragment.dialog = new CommonDialog(fragment.hostContext,
                        CommonDialog.DialogType.OTP_TYPE, otpMessage,
                        new OtpDialogHandler(this));
            }
            // Applied to both the reused and the new dialog, so neither can be cancelled with the
            // back key.
            fragment.dialog.setCancelable(false);
            fragment.dialog.show();
        } else {
            if (fragment.dialog != null && fragment.dialog.isShowing()) {
                fragment.dialog.setProgressVisibility(View.GONE);
            }
            AppUtils.showToastText(fragment.hostContext, object.optString("message"));
        }
    }

    @Override
    public void onError(String error) {
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.dialog.setProgressVisibility(View.GONE);
        }
        AppUtils.showToastText(fragment.hostContext, error);
    }
}
