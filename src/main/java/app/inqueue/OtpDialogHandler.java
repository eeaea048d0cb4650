/*
 * Routes OTP dialog actions back to YmsLoaderFragment. Submit calls validateYmsOtp and resend
 * calls requestYmsOtp(false, ...), both with the spinner shown and the arguments kept by
 * OtpCallback. Cancel hides the loader and finishes the HomeScreen host.
 */
package app.inqueue;

import android.view.View;

import com.telvotia.app.yms.screen.HomeScreen;

import app.dialogs.CommonDialog;

class OtpDialogHandler implements CommonDialog.OnOtpListener {
    final OtpCallback callback;

    OtpDialogHandler(OtpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOtpSubmitted(String otp) {
        callback.fragment.dialog.setProgressVisibility(View.VISIBLE);
        callback.fragment.validateYmsOtp(otp, callback.firstArg, callback.secondArg);
    }

    @Override
    public void onResendOtp() {
        callback.fragment.dialog.setProgressVisibility(View.VISIBLE);
        callback.fragment.requestYmsOtp(false, callback.firstArg, callback.secondArg);
    }

    @Override
    public void onCancel() {
        callback.fragment.hideLoading();
        ((HomeScreen) callback.fragment.hostContext).finish();
    }
}
