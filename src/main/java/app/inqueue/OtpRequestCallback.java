/*
 * Handles the JSON reply to an OTP send request for an ExitFormFragment. A TRUE status shows the
 * message and the verification dialog. A failed status or a network error hides the dialog's
 * progress indicator and shows the reason as a toast.
 */
package app.inqueue;

import android.view.View;

import app.dialogs.CommonDialog;
import app.network.JsonRequestTask;
import org.json.JSONObject;
import util.AppUtils;

class OtpRequestCallback implements JsonRequestTask.JsonResponseListener {
    final ExitFormFragment fragment;
    final String otpRecipient;

    OtpRequestCallback(ExitFormFragment fragment, String otpRecipient){
        this.fragment = fragment;
        this.otpRecipient = otpRecipient;
    }

    @Override
    public void onSuccess(JSONObject response) {
        String status = response.optString("response_status");

        // The match ignores case. A missing field reads as an empty string and takes the failure
        // branch.
        if(status.equalsIgnoreCase("TRUE")){
            AppUtils.showToastText(fragment.context, response.optString("message"));

            // A dialog that is still showing is reused, and only its progress indicator is hidden.
            // Otherwise a new non-cancelable dialog, wired back to this callback, replaces the
            // fragment's field.
            if(fragment.alertDialog == null || !fragment.alertDialog.isShowing())
                fragment.alertDialog = new CommonDialog(fragment.context, CommonDialog.DialogType.MFC_REWARD_POINTS_OTP_VERIFICATION,
                        new OtpDialogCallback(this));
            else
                fragment.alertDialog.setProgressVisibility(View.GONE);
            fragment.alertDialog.setCancelable(false);
            fragment.alertDialog.show();
        }else{
            if(fragment.alertDialog != null && fragment.alertDialog.isShowing())
                fragment.alertDialog.setProgressVisibility(View.GONE);
            AppUtils.showToastText(fragment.context, response.optString("message"));
        }
    }

    @Override
    public void onError(String message) {
        if(fragment.alertDialog != null && fragment.alertDialog.isShowing())
            fragment.alertDialog.setProgressVisibility(View.GONE);
        AppUtils.showToastText(fragment.context, message);
    }
}
