/*
 * Shows the development layout and fills its spinner with three fixed entries through a plain
 * ArrayAdapter using the platform dropdown row layout; no selection listener is attached, so
 * picking an entry has no effect here.
 */
package com.telvotia.app.yms.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.telvotia.app.yms.R;

public final class DevelopmentActivity extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_development);
      View spinnerView = this.findViewById(R.id.spinner1);
      Spinner spinner = (Spinner) spinnerView;
      String[] spinnerArray = new String[]{"1", "2", "three"};
      ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
      spinner.setAdapter(adapter);
   }
}
