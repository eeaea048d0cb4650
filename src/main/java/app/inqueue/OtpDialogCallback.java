/*
 * Passes the user's actions in the reward-points OTP dialog back to the fragment held by its
 * OtpRequestCallback. Before each call it shows the dialog's progress indicator.
 */
package app.inqueue;

import android.view.View;

import app.dialogs.CommonDialog;

class OtpDialogCallback implements CommonDialog.OnOtpListener {
    final OtpRequestCallback requestCallback;

    OtpDialogCallback(OtpRequestCallback callback){
        requestCallback = callback;
    }

    @Override
    public void onOtpSubmitted(String code) {
        requestCallback.fragment.alertDialog.setProgressVisibility(View.VISIBLE);
        requestCallback.fragment.validateOtp(code);
    }

    @Override
    public void onResendOtp() {
        requestCallback.fragment.alertDialog.setProgressVisibility(View.VISIBLE);
        // A resend uses the recipient that was stored when the first OTP request was built.
        requestCallback.fragment.sendRewardOtp(false, requestCallback.otpRecipient);
    }

    @Override
    public void onCancel() {
    }
}
