/*
 * Stand-in for the MultipleImageSelect library (com.darsh.multipleimageselect, not served here).
 * Lists the image files under external storage; the user ticks up to "limit" of them and Done
 * returns them under "images" (an ArrayList of models.Image) with RESULT_OK. Back cancels.
 */
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AlbumSelectActivity extends Activity {
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

    private final ArrayList<File> imageFiles = new ArrayList<>();
    private ListView listView;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);

        // This stub finds images by walking every folder under external storage and matching the
        // file suffixes, and shows them as one flat list. The library instead reads images from
        // the MediaStore and has the user pick an album before picking images in it.
        collectImages(Environment.getExternalStorageDirectory());
        ArrayList<String> names = new ArrayList<>();
        for (File file : imageFiles) {
            names.add(file.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        root.addView(doneButton);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > limit) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(AlbumSelectActivity.this, "Limit " + limit, Toast.LENGTH_SHORT).show();
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Image> images = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < imageFiles.size(); i++) {
                    if (checked.get(i)) {
                        File file = imageFiles.get(i);
                        // The id here is the row's position in this list, not a MediaStore image
                        // id as the library gives.
                        images.add(new Image(i, file.getName(), file.getAbsolutePath(), true));
                    }
                }
                Intent result = new Intent();
                result.putParcelableArrayListExtra("images", images);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private void collectImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ENGLISH);
            for (String suffix : IMAGE_SUFFIXES) {
                if (name.endsWith(suffix)) {
                    imageFiles.add(file);
                    break;
                }
            }
        }
    }
}
