/*
 * Shows the splash layout with its loader spinning, sets the flag and then hands all work to
 * MasterSync. This screen holds no state and reacts to nothing itself.
 */
package com.telvotia.app.yms.screen;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvotia.app.yms.R;

import util.MasterSync;
import util.PrefHelper;

/**
 * Master data download screen, shown until the vehicle (MMV) and location masters are stored.
 * MasterSync fetches both; InsertMMV writes the MMV rows and, because "splash_screen" is set here,
 * then opens HomeScreen and records is_mmv_download and mmv_refresh_date. A failed download
 * finishes this screen (MasterSync).
 */
public class MasterDownLoad extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        ImageView loaderImage = findViewById(R.id.loader);
        loaderImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate));

        // Written before MasterSync is created, so the flag is already set when the MMV insert
        // completes.
        PrefHelper.putBooleanPref(AppConfig.getInstance(), "splash_screen", true);
        new MasterSync(this);
    }
}
