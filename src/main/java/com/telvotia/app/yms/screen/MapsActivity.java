/*
 * Reads client_role from preferences, turns it into a flag with AppUtils.isSpecialCode and asks
 * YmsDatabaseHelper for the yards under that flag. The names fill a ListView built in code. The
 * yards list is kept in a field so the click handler can map a row position back to its entry.
 */
package com.telvotia.app.yms.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.CodeNameEntry;
import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

/**
 * Yard picker opened for request 420 by StepOneScreen, FieldsActivity, ExitFormFragment and
 * PickupDropFragment. Lists the yards saved in the local database for the current client and
 * returns the tapped one as "yard_code" and "yard_name".
 */
public class MapsActivity extends AppCompatActivity {

    private List<CodeNameEntry> yards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
        yards = new YmsDatabaseHelper(this).getAllYards(AppUtils.isSpecialCode(clientRole));
        // Built in the same order as yards, so a row's position is also its index in yards.
        List<String> names = new ArrayList<>();
        for (CodeNameEntry yard : yards) {
            names.add(yard.getName());
        }
        ListView listView = new ListView(this);
        // With no yards, the list is blank and the user can only back out, which leaves the
        // default cancelled result.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("yard_code", yards.get(position).getCode());
                result.putExtra("yard_name", yards.get(position).getName());
                // Both extras come from the same entry, so code and name always belong together.
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(listView);
    }
}
