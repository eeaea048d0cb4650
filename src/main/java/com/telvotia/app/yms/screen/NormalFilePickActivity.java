/*
 * Shows a flat list of device files matching the suffixes given in the launching intent and
 * returns the ones the user ticks. onCreate reads the "MaxNumber" and "Suffix" extras, then
 * initViews builds the list, counter and done button, and only after that does loadFileList start
 * the loader. The order matters because the loader callback reaches showFileList, which uses the
 * progress bar and adapter that initViews creates. The adapter's selection listener keeps
 * selectedFiles and selectedCount in step, and the done button hands selectedFiles back under
 * "ResultPickFILE" with RESULT_OK.
 */
package com.telvotia.app.yms.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import filepicker.BaseFileAdapter;
import filepicker.Directory;
import filepicker.DividerListItemDecoration;
import filepicker.FileLoaderCallbacks;
import filepicker.NormalFile;
import filepicker.NormalFilePickAdapter;

public class NormalFilePickActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView countText;
    private RelativeLayout doneLayout;

    private String[] fileSuffixes;
    private NormalFilePickAdapter adapter;
    private List<Directory<NormalFile>> fileGroups;

    private int maxNumber;
    /**
     * The selection listener keeps this equal to the size of selectedFiles, and the counter label
     * shows it as "count/max", such as "2/9".
     */
    private int selectedCount = 0;
    private ArrayList<NormalFile> selectedFiles = new ArrayList<>();

    private void initViews() {
        countText = (TextView) findViewById(com.telvotia.app.yms.R.id.tv_count);
        countText.setText(selectedCount + "/" + maxNumber);

        recyclerView = (RecyclerView) findViewById(com.telvotia.app.yms.R.id.rv_file_pick);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerListItemDecoration(this, 1, com.telvotia.app.yms.R.drawable.fp_divider_rv_file));
        adapter = new NormalFilePickAdapter(this, maxNumber);
        recyclerView.setAdapter(adapter);
        adapter.setOnSelectStateListener(new BaseFileAdapter.OnSelectStateListener<NormalFile>() {
            @Override
            public void onSelectStateChanged(boolean isCheck, NormalFile object) {
                if (isCheck) {
                    selectedFiles.add(object);
                    selectedCount++;
                } else {
                    // Unticking removes the file by equals and lowers the count even if no equal
                    // entry was found.
                    selectedFiles.remove(object);
                    selectedCount--;
                }

                countText.setText(selectedCount + "/" + maxNumber);
            }
        });

        progressBar = (ProgressBar) findViewById(com.telvotia.app.yms.R.id.pb_file_pick);
        doneLayout = (RelativeLayout) findViewById(com.telvotia.app.yms.R.id.rl_done);
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putParcelableArrayListExtra("ResultPickFILE", selectedFiles);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private void loadFileList() {
        // Uses loader id 0 with no arguments; initLoader reuses an existing loader with that id,
        // so a recreated activity gets the earlier results rather than starting a new query.
        getSupportLoaderManager().initLoader(0, null, new FileLoaderCallbacks(this,
                new FileLoaderCallbacks.FilterResultCallback<NormalFile>() {
                    @Override
                    public void onResult(List<Directory<NormalFile>> folders) {
                        fileGroups = folders;
                        showFileList(folders);
                    }
                }, fileSuffixes));
    }

    private void showFileList(List<Directory<NormalFile>> fileGroups) {
        progressBar.setVisibility(View.GONE);
        List<NormalFile> allFiles = new ArrayList<>();
        // Folders are joined in the order given, so folders holding 2 and 3 files yield 5 rows,
        // with the first folder's files on top.
        for (Directory<NormalFile> group : fileGroups) {
            List<NormalFile> files = group.getFiles();
            allFiles.addAll(files);
        }

        // Mark files that were already picked as selected
        for (NormalFile file : selectedFiles) {
            // indexOf relies on NormalFile.equals and marks only the first match.
            int index = allFiles.indexOf(file);
            if (index != -1) {
                allFiles.get(index).setSelected(true);
            }
        }

        adapter.refresh(allFiles);
    }

    /**
     * Closes without setResult, so the caller receives RESULT_CANCELED and no file list.
     */
    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telvotia.app.yms.R.layout.activity_normalfilepick);

        Intent intent = getIntent();
        // With no "MaxNumber" extra the limit is 9; a missing "Suffix" extra leaves fileSuffixes
        // null, and it is passed to the loader callbacks as it is.
        maxNumber = intent.getIntExtra("MaxNumber", 9);
        fileSuffixes = intent.getStringArrayExtra("Suffix");

        initViews();

        loadFileList();
    }
}
