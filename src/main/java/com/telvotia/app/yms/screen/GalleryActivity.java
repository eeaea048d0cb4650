/*
 * Displays the images passed in the "files" extra in a scrolling gallery with full-screen viewing,
 * and can offer an edit action back to the caller. Each CodeLabel supplies the code and label
 * handed to a PicassoImageStrategy together with its position in the list. When the caller passes
 * a non-zero "editStatus", the edit layout is shown and tapping it finishes with RESULT_OK.
 */
package com.telvotia.app.yms.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.audit.model.CodeLabel;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.gallerylib.ScrollGalleryView;

import imageloader.LoaderHolder;
import imageloader.PicassoImageStrategy;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity

{

    protected ScrollGalleryView galleryView;
    private ArrayList<CodeLabel> files = new ArrayList<>();
    private LinearLayout editLayout;
    private int editStatus;
    private boolean isEditable = false;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        galleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        galleryView
                .setImageHeight(200)
                .setFullScreenEnabled(true)
                .setFragmentManager(getSupportFragmentManager());

        intent = getIntent();
        // Replaces the empty list set on the field with the caller's list.
        files = intent.getParcelableArrayListExtra("files");

        for (int i = 0; i < files.size(); i++) {
            CodeLabel codeLabel = files.get(i);
            galleryView.addItem(LoaderHolder.withStrategy(new PicassoImageStrategy(GalleryActivity.this, codeLabel.getCode(), codeLabel.getLabel(), i)));
        }
        editStatus = getIntent().getIntExtra("editStatus", 0);
        // A missing extra reads as 0, so the edit layout stays as the layout file defines it; an
        // editStatus of 2, for example, shows it.
        isEditable = (editStatus != 0);
        if (isEditable) {
            editLayout = (LinearLayout) findViewById(R.id.layout_edit_image);
            editLayout.setVisibility(View.VISIBLE);

            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras, including "files", with editStatus written again.
                    intent.putExtra("editStatus",editStatus);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

    }
}
