package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

/**
 * Process-wide loader. All callers share one memory cache, keyed by the source string.
 */
public class ImageLoader {

    private static ImageLoader instance;
    /**
     * The image loading listener which will be notified once the image has finished loading
     */
    private ImageLoadListener listener;
    /**
     * The LRU bitmap cache used to cache the fetched images
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * The image size to scale down the image to
     */
    private int reqWidth, reqHeight;


    private ImageLoader() {
        // The LruCache max size, in kilobytes
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in kilobytes to match the cache limit. A 1000×1000 ARGB_8888
                // bitmap is 4,000,000 bytes, or 3906 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Cache a bitmap into the LRU cache
     *
     * @param source the source url which is used as the map key
     * @param bitmap the bitmap
     */
    private void cacheBitmap(String source, Bitmap bitmap) {
        // Puts only when the key is absent, so an existing entry keeps its bitmap.
        if (getCachedBitmap(source) == null)
            memoryCache.put(source, bitmap);
    }

    /**
     * Gets a bitmap from cache
     *
     * @param source the url which is used as the map key
     * @return the bitmap
     */
    private Bitmap getCachedBitmap(String source) {
        return memoryCache.get(source);
    }

    /**
     * Get our singleton instance
     * @return the ImageLoader instance
     */
    public static ImageLoader getInstance() {

        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }


    private LoadImageTask prepareTask(String source, ImageView view) {
        Bitmap bitmap = getCachedBitmap(String.valueOf(source));
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            //Notify listeners that the image is available immediately in the cache
            if (listener != null) listener.onLoaded(bitmap);
            // On a cache hit the image is set at once and no task is made, so load returns null
            // here.
            return null;
        } else {
            // Cleared first so the view does not show an earlier image while this one loads.
            view.setImageBitmap(null);
            return new LoadImageTask(view, source);
        }
    }

    /**
     * Asynchronously loads the image given at source param, into the image view
     *
     * @param source the source to load the image from
     * @param view   the image view to load the image to
     */
    public LoadImageTask load(String source, ImageView view) {
        LoadImageTask task = prepareTask(source, view);
        if (task != null) task.execute();
        return task;
    }

    /**
     * Sets the size to scale the image to
     *
     * @param width  the width to scale to, pass in 0 to have no custom scaling
     * @param height the height to scale to, pass in 0 to have no custom scaling
     * @return this instance
     */
    public ImageLoader setSize(int width, int height) {
        reqWidth = width;
        reqHeight = height;
        return this;
    }

    /**
     * Interface definition of a listener that will be called once the image load operation completes
     */
    public interface ImageLoadListener {

        /**
         * Called when the image has loaded
         *
         * @param image the image
         */
        void onLoaded(Bitmap image);

        /**
         * Called when the load fails or errors
         *
         * @param error the error
         */
        void onError(String error);
    }

    /**
     * Async task that loads image and displays the fetched bitmap into the image view
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private String source;
        private boolean retried;
        private BitmapFactory.Options options;
        private boolean scale;
        private int targetWidth, targetHeight;

        LoadImageTask(ImageView imageView, String source) {
            this.imageView = imageView;
            this.source = source;
            options = new BitmapFactory.Options();
            // Width and height are read when the task is built, so a later setSize call does not
            // change tasks already created. Zero for both means no subsampling.
            if (reqWidth != 0 || reqHeight != 0) {
                scale = true;
                targetWidth = ImageUtils.dpToPx(reqWidth);
                targetHeight = ImageUtils.dpToPx(reqHeight);
            }
            options.inJustDecodeBounds = false;
        }

        private void applySampleSize() {
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, targetWidth, targetHeight);
            options.inJustDecodeBounds = false;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            try {
                // The source is tried as a URL first, then as Base64, then as a file path. Only
                // URL results are cached.
                if (ImageUtils.isUrl(source)) {
                    URL url = new URL(source);
                    InputStream in;
                    if (scale) {
                        options.inJustDecodeBounds = true;
                        in = FirebasePerfUrlConnection.openStream(url);
                        if (in != null) {
                            BitmapFactory.decodeStream(in, null, options);
                            in.close();
                        }
                        applySampleSize();
                    }
                    in = FirebasePerfUrlConnection.openStream(url);
                    if (in != null) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    }
                    // A cancelled task does not add its result to the cache.
                    if (!isCancelled()) {
                        cacheBitmap(source, bitmap);
                    }
                } else if (ImageUtils.isBase64(source)) {
                    byte[] bytes = Base64.decode(source.getBytes(), 0);
                    if (scale) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        applySampleSize();
                    }
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } else {
                    if (scale) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(source, options);
                        applySampleSize();
                    }
                    bitmap = BitmapFactory.decodeFile(source, options);
                }
            } catch (Exception e) {
                if (listener != null) listener.onError(e.toString());
                if (!retried) {
                    LoadImageTask retry = new LoadImageTask(imageView, source);
                    retry.retried = true;
                    retry.execute();
                    retried = true;
                }
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Results from cancelled tasks or failed decodes are never shown, so the view keeps
            // the null image set at the start.
            if (!isCancelled() && bitmap != null) {
                imageView.setImageBitmap(bitmap);
                if (listener != null) listener.onLoaded(bitmap);
            }
        }
    }
}
