/*
 * Being static, the array is shared by every instance of this screen, survives its recreation and
 * starts as null.
 */
package com.telvotia.app.yms.vas.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Towing job screen. fieldValues holds the typed value of each form row by position, written by
 * ServiceFieldAdapter for the "VASTowingScreen" form.
 */
public class VASTowingActivity extends AppCompatActivity {
    public static String[] fieldValues;
}
