/*
 * Stand-in for the file picker library's classes (filepicker.*, not served here): loads the
 * files under external storage whose names end in "." + one of the suffixes (any letter case;
 * all files when no suffixes are given), grouped by folder, and hands them to the callback.
 */
package filepicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Directory<NormalFile>>> {
    private final Context context;
    private final FilterResultCallback<NormalFile> resultCallback;
    private final String[] suffixes;

    public FileLoaderCallbacks(Context context, FilterResultCallback<NormalFile> resultCallback, String[] suffixes) {
        this.context = context;
        this.resultCallback = resultCallback;
        this.suffixes = suffixes;
    }

    @Override
    public Loader<List<Directory<NormalFile>>> onCreateLoader(int id, Bundle args) {
        return new FileLoader(context, suffixes);
    }

    @Override
    public void onLoadFinished(Loader<List<Directory<NormalFile>>> loader, List<Directory<NormalFile>> data) {
        if (resultCallback != null) {
            resultCallback.onResult(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Directory<NormalFile>>> loader) {
    }

    public interface FilterResultCallback<T> {
        void onResult(List<Directory<T>> directories);
    }

    static class FileLoader extends Loader<List<Directory<NormalFile>>> {
        private final String[] suffixes;

        FileLoader(Context context, String[] suffixes) {
            super(context);
            this.suffixes = suffixes;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        /**
         * The storage walk runs synchronously on the thread that starts the loader, usually the
         * main thread, because a plain Loader has no background step. The library instead loads
         * files by querying the MediaStore.
         */
        @Override
        protected void onForceLoad() {
            Map<String, Directory<NormalFile>> folders = new LinkedHashMap<>();
            collect(Environment.getExternalStorageDirectory(), folders);
            deliverResult(new ArrayList<>(folders.values()));
        }

        private void collect(File dir, Map<String, Directory<NormalFile>> folders) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) return;
            for (File file : files) {
                if (file.isDirectory()) {
                    collect(file, folders);
                } else if (matches(file.getName())) {
                    Directory<NormalFile> folder = folders.get(dir.getAbsolutePath());
                    if (folder == null) {
                        folder = new Directory<>(dir.getAbsolutePath());
                        folders.put(dir.getAbsolutePath(), folder);
                    }
                    folder.addFile(new NormalFile(file.getAbsolutePath(), file.getName(), file.length()));
                }
            }
        }

        private boolean matches(String name) {
            if (suffixes == null) return true;
            String lower = name.toLowerCase(Locale.ENGLISH);
            for (String suffix : suffixes) {
                if (suffix != null && lower.endsWith("." + suffix.toLowerCase(Locale.ENGLISH))) {
                    return true;
                }
            }
            return false;
        }
    }
}
