/*
 * Being static, the array is shared by every instance of this screen, survives its recreation and
 * starts as null.
 */
package com.telvotia.app.yms.vas.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Detailing job screen. selectedValues holds the typed value of each form row by position,
 * written by ServiceFieldAdapter for the "VASDetailScreen" form.
 */
public class VASDetailingActivity extends AppCompatActivity {
    public static String[] selectedValues;
}
