/*
 * Collects a name and mobile number from an already logged-in user, checks them, sends them to the
 * "post/v1/mobileverify" endpoint and then moves to the next screen. onCreate loads the login id,
 * role, client role and YMS flags from preferences into fields before any listener is attached.
 * submitDetails reads those fields when the submit button or the keyboard's done or Enter key
 * fires. A successful response writes "is_consultant", "username" and "mob_number" and chooses the
 * next screen, while errors clear "is_consultant". The logout button clears the login flags and
 * returns to LoginScreen.
 */
package com.telvotia.app.yms.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.CommonDialog;

import app.network.JsonRequestTask;
import app.network.NetworkUtils;

import com.telvotia.app.yms.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

public class ConsultantScreen extends Activity {
    EditText consultantNameEditText, mobileEditText;
    protected ImageView submitButton, logoutButton;
    protected TextView consultantTitle;
    /**
     * Filled from the inputs on each submit; consultantName also becomes the stored username when
     * the server does not confirm the number.
     */
    protected String consultantName, mobileNumber;
    protected String loginId, loginRole;
    private boolean isSimplifiedYms, isAdvancedYms;
    /**
     * Read as an int preference; it is sent as clientId, feeds the isSpecialCode arguments of the
     * request, and roles 19 and 3 take their own paths in the response handler.
     */
    private int clientRole;
    private YmsDatabaseHelper downloadHelper;
    private Intent nextIntent;
    private CommonDialog errorDialog;

    /**
     * Nothing is validated or sent while offline. Checks run in order and the first failure shows
     * a dialog: empty name, empty number, then fewer than 10 characters or a false
     * AppUtils.isValidMobile; for example "98765" is rejected as invalid because its length is 5.
     */
    private void submitDetails() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            String errorMsg;

            consultantName = consultantNameEditText.getText().toString().trim();
            mobileNumber = mobileEditText.getText().toString().trim();

            if (consultantName.equals("")) {
                // Role "0" is worded as an agent, matching the labels set in onCreate.
                if (loginRole.equalsIgnoreCase("0")) {
                    errorMsg = "Please Enter Agent Name";
                } else {
                    errorMsg = "Please Enter Consultant Name";
                }
                showErrorDialog(this, errorMsg);
            } else if (mobileNumber.equals("")) {
                showErrorDialog(this, "Please Enter Mobile Number");
            } else if (mobileNumber.length() < 10 || !AppUtils.isValidMobile(mobileNumber)) {
                showErrorDialog(this, "Invalid mobile number");
            } else {

                try {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("userid", loginId);
                    params.put("loginRole", loginRole);
                    params.put("username", consultantName);
                    params.put("mobileno", mobileNumber);
                    // Device time and IP address are taken at submit time, not when the screen
                    // opens.
                    params.put("mobiletime", AppUtils.getCurrentDateTime());
                    params.put("device_type", "Android");
                    params.put("ipaddress", AppUtils.getIpAddress(true));
                    params.put("clientId", String.valueOf(clientRole));

                    JsonRequestTask requestTask = new JsonRequestTask(this, new JsonRequestTask.JsonResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                String resStatus = response.getString("response_status");

                                // Only client role 19 stops on "FALSE": it shows the server
                                // message and writes no preferences, so the user stays here to
                                // retry.
                                if (clientRole == 19) {
                                    if (resStatus.equalsIgnoreCase("FALSE")) {
                                        AppUtils.showToastText(getApplicationContext(), response.optString("message"));
                                        return;
                                    }
                                }

                                // For any other role a status other than "TRUE" still marks the
                                // user as a consultant with the typed name and an empty mobile
                                // number; for example role 5 with "FALSE" proceeds with username
                                // set to the entered name.
                                if (resStatus.equalsIgnoreCase("TRUE")) {
                                    // Only the first entry of userDetails is read; an empty array
                                    // or a missing field throws JSONException before any
                                    // preference is written, and the catch below clears
                                    // "is_consultant".
                                    JSONArray userDetails = response.getJSONArray("userDetails");
                                    String userName = userDetails.getJSONObject(0).getString("username");
                                    String mobileNo = userDetails.getJSONObject(0).getString("mobile_no");
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", true);
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "username", userName);
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "mob_number", mobileNo);
                                } else {
                                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", true);
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "username", consultantName);
                                    PrefHelper.putStringPref(AppConfig.getInstance(), "mob_number", "");
                                }

                                // A set "userAgreementStatus" sends the user to
                                // UserAgreementActivity first. Otherwise client role 3 with
                                // simplified YMS goes straight to HomeScreen. Every other case
                                // goes to HomeScreen only when "is_mmv_download" is set and the
                                // database already has vehicle details, else to MasterDownLoad.
                                // Every branch finishes this activity so Back does not return
                                // here.
                                if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "userAgreementStatus")) {
                                    nextIntent = new Intent(ConsultantScreen.this, UserAgreementActivity.class);
                                    startActivity(nextIntent);
                                    finish();
                                } else if (clientRole == 3 && isSimplifiedYms) {
                                    nextIntent = new Intent(ConsultantScreen.this, HomeScreen.class);
                                    startActivity(nextIntent);
                                    finish();
                                } else {
                                    if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_mmv_download") && downloadHelper.hasVehicleDetails()) {
                                        nextIntent = new Intent(ConsultantScreen.this, HomeScreen.class);
                                        startActivity(nextIntent);
                                        finish();
                                    } else {
                                        nextIntent = new Intent(ConsultantScreen.this, MasterDownLoad.class);
                                        startActivity(nextIntent);
                                        finish();
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", false);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // The error text is shown as a toast and the user stays on this
                            // screen.
                            AppUtils.showToastText(getApplicationContext(), error);
                            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", false);
                        }
                    }, params, "post/v1/mobileverify", "POST", AppUtils.isSpecialCode(clientRole), AppUtils.isSpecialCode(clientRole));

                    requestTask.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", false);
                }
            }
        } else {
            AppUtils.showNetworkErrorSnackbar(ConsultantScreen.this);
        }
    }

    /**
     * The dialog is kept in a field so the confirm listener can dismiss it; each call replaces the
     * reference with a new dialog.
     */
    public void showErrorDialog(Context context, String message) {
        errorDialog = new CommonDialog(context, CommonDialog.DialogType.ERROR_TYPE,
                context.getString(R.string.app_name), message, "OK", new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_consultant);

        downloadHelper = new YmsDatabaseHelper(this);

        try {
            loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
            loginRole = PrefHelper.getStringPref(AppConfig.getInstance(), "login_role");
            clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
            isSimplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
            isAdvancedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_advanced_yms");

            // Clears the per-role flag, e.g. "is_load_fields_3" when the client role is 3.
            PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_load_fields_" + clientRole, false);

            consultantTitle = (TextView) findViewById(R.id.consultant_tv);
            consultantNameEditText = (EditText) findViewById(R.id.consultant_consname_et);
            mobileEditText = (EditText) findViewById(R.id.consultant_mobno_et);
            submitButton = (ImageView) findViewById(R.id.consSubmitIv);
            logoutButton = (ImageView) findViewById(R.id.logout_iv);


            if (loginRole.equalsIgnoreCase("0")) {
                consultantTitle.setText(R.string.agent_details);
                consultantNameEditText.setHint(R.string.agent_name);
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDetails();
                }
            });

            mobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Fires on a hardware Enter key event or the IME done action; returning false
                    // leaves the event unconsumed so the default editor handling still runs.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        submitDetails();
                    }
                    return false;

                }
            });

            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish only schedules the close, so the preference writes and the
                    // LoginScreen launch below still run.
                    finish();

                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_RMS", false);
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_login", false);
                    PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_consultant", false);
                    // Client role is reset to 0 along with the login flags.
                    PrefHelper.putIntPref(AppConfig.getInstance(), "client_role", 0);
                    Intent logoutIntent = new Intent(ConsultantScreen.this, LoginScreen.class);
                    startActivity(logoutIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
