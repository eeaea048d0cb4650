/*
 * Full-screen declaration gate that accepts no back press and continues only after the agree radio
 * button is checked. Confirming saves the current month date under userAgreementExpiry and opens
 * either HomeScreen or MasterDownLoad, based on the client role, the simplified flag, the download
 * flag and whether vehicle details exist, then closes itself.
 */
package com.telvotia.app.yms.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvotia.app.yms.R;

import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

public class UserAgreementActivity extends AppCompatActivity {

    private Context appContext;
    private TextView confirmText;
    private RadioButton agreeRadio;

    private YmsDatabaseHelper dbHelper;
    private int clientRole;
    private boolean isSimplified;
    private Intent nextIntent;

    /**
     * The empty override swallows the back button, so the user cannot leave without confirming.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_agreement);

        dbHelper = new YmsDatabaseHelper(this);
        appContext = this;
        // Role and simplified flag are read once in onCreate; later preference changes are not
        // seen until the activity is recreated.
        clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        isSimplified = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");

        agreeRadio = findViewById(R.id.agree_rb);
        confirmText = findViewById(R.id.confirm_tv);

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeRadio.isChecked()) {
                    PrefHelper.putStringPref(AppConfig.getInstance(), "userAgreementExpiry", AppUtils.getCurrentMonthDate());

                    // Role 3 with the simplified flag always goes to HomeScreen; otherwise
                    // HomeScreen needs both is_mmv_download and stored vehicle details, and
                    // MasterDownLoad is opened in every other case.
                    if (clientRole == 3 && isSimplified) {
                        nextIntent = new Intent(UserAgreementActivity.this, HomeScreen.class);
                    } else {
                        if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_mmv_download") && dbHelper.hasVehicleDetails()) {
                            nextIntent = new Intent(UserAgreementActivity.this, HomeScreen.class);
                        } else {
                            nextIntent = new Intent(UserAgreementActivity.this, MasterDownLoad.class);
                        }
                    }

                    startActivity(nextIntent);
                    // Finishing keeps the agreement off the back stack of the next screen.
                    finish();
                } else {
                    AppUtils.showToastMessage(appContext, "Please click to agree COVID-19 Self-Declaration.");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the confirm text once the agree button is checked; nothing here hides it again.
     */
    public void radioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if (view.getId() == R.id.agree_rb) {
            if (checked) {
                confirmText.setVisibility(View.VISIBLE);
            }
        }
    }
}
