/*
 * Downloads a URL into a local file on an AsyncTask, which starts as soon as the object is built.
 * An optional listener gets onStart before the work begins and onSuccess or onFailure on the main
 * thread when it ends. The background step creates the target file, opens an HTTP connection
 * wrapped by Firebase Performance instrumentation, and copies the body to the file in 1 MB chunks.
 * Only a complete copy counts as success.
 */
package util;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
    private File target;
    private String url;
    private DownloadListener listener;

    /**
     * Each instance runs exactly one download, started here. AsyncTask.execute has to run on the
     * main thread, so construct the object there.
     */
    public FileDownloader(File target, String url, DownloadListener listener) {
        this.target = target;
        this.url = url;
        this.listener = listener;
        new DownloadTask().execute();
    }

    private class DownloadTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... url) {
            // Becomes 1 only after the whole body is written and the output is closed; any
            // IOException leaves 0.
            int success = 0;
            URLConnection connection = null;
            InputStream input = null;
            try {
                // createNewFile just returns false if the file already exists; the
                // FileOutputStream below truncates it either way.
                target.createNewFile();
                URL url1 = new URL(FileDownloader.this.url);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                ((HttpURLConnection) connection).connect();
                // download the file
                input = connection.getInputStream();
                FileOutputStream output = new FileOutputStream(target);
                connection.getContentLength();
                // The loop ends when read returns -1 at end of stream.
                byte data[] = new byte[1024 * 1024];
                int count;
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }
                output.close();
                success = 1;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (listener != null) {
                if (integer == 1) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * Callbacks for the download; every call is skipped when the listener is null.
     */
    public interface DownloadListener {
        void onStart();

        void onFailure();

        void onSuccess();
    }
}
