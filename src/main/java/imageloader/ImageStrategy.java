/*
 * Contract for filling an ImageView, plainly or resized, with a Callback told when loading
 * completes.
 */
package imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageStrategy {
    void load(Context context, ImageView imageView, Callback callback);
    void loadResized(Context context, ImageView imageView, Callback callback);

    public static interface Callback {
        void complete();
    }
}
