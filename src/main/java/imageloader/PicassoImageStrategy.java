/*
 * Fills an ImageView according to a mode fixed at construction, reading the source string as a
 * file path, URL or resource id. Picasso-backed modes report success through CallbackAdapter,
 * which forwards to the caller's Callback. The resource and badge modes set the image directly and
 * never call the callback. loadResized sizes Picasso loads from width and height, which default to
 * 100 each while null.
 */
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.telvotia.app.yms.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/*
* Source modes:
* 0 -> file path
* 1 -> url
* 2 -> drawable resource id (load) / numbered circle badge (loadResized)
* other -> file path (load) / hidden view (loadResized)
* */

public class PicassoImageStrategy implements ImageStrategy {
    private int mode;
    private Context context;
    private String source;
    /**
     * Zero-based index; the badge shows position + 1.
     */
    private int position;
    private Integer width;
    private Integer  height;

    public PicassoImageStrategy(Context context, int mode, String source, int position) {
        this.context = context;
        this.mode = mode;
        this.source = source;
        this.position = position;
    }

    @Override
    public void load(Context context, ImageView imageView, Callback callback) {
        switch (mode) {
            case 0:
                // The placeholder shows until Picasso finishes; success reaches callback through
                // CallbackAdapter.
                File fileToBeLoaded = new File(source);
                Picasso.get()
                        .load(fileToBeLoaded)
                        .placeholder(R.drawable.placeholder_image)
                        .into(imageView, new CallbackAdapter(callback));
                break;
            case 1:
                Picasso.get()
                    .load(source)
                    .placeholder(R.drawable.placeholder_image)
                    .into(imageView, new CallbackAdapter(callback));
                break;
            case 2:
                // Parses source as an int resource id, so a non-numeric source throws
                // NumberFormatException; callback is never called on this path.
                imageView.setImageResource(Integer.parseInt(source));
                break;
            // Any other mode behaves as mode 0.
            default:
                Picasso.get()
                        .load(new File(source))
                        .placeholder(R.drawable.placeholder_image)
                        .into(imageView, new CallbackAdapter(callback));
        }
    }

    @Override
    public void loadResized(Context context, ImageView imageView, Callback callback) {
        switch (mode) {
            case 0:
                // The resize must come before centerCrop, which fills the target size and crops
                // the overflow.
                Picasso.get()
                        .load(new File(source))
                        .resize(width == null ? 100 : width, height == null ? 100 : height)
                        .placeholder(R.drawable.placeholder_image)
                        .centerCrop()
                        .into(imageView, new CallbackAdapter(callback));
                break;
            case 1:
                Picasso.get()
                        .load(source)
                        .resize(width == null ? 100 : width, height == null ? 100 : height)
                        .placeholder(R.drawable.placeholder_image)
                        .centerCrop()
                        .into(imageView, new CallbackAdapter(callback));
                break;
            case 2:
                // copy yields a mutable bitmap, since Canvas can only draw on a mutable one.
                Bitmap bitmap = BitmapFactory
                        .decodeResource(context.getResources(), R.drawable.ic_circle)
                        .copy(Bitmap.Config.ARGB_8888, true);

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                paint.setTextSize(40);

                Canvas canvas = new Canvas(bitmap);

                // Text starts a tenth of the width left of centre, with its baseline a tenth of
                // the height below centre, roughly centring a short number: on a 100 px circle
                // that is (40, 60).
                canvas.drawText(String.valueOf(position + 1),
                        (bitmap.getWidth() / 2) - (bitmap.getWidth() / 10),
                        (bitmap.getHeight() / 2) + (bitmap.getHeight() / 10),
                        paint);

                imageView.setImageBitmap(bitmap);
                break;
            default:
                // Any other mode hides the view instead of loading anything.
                imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Bridges Picasso's callback to ImageStrategy.Callback: success calls complete, and onError
     * does nothing, so the caller hears nothing on failure.
     */
    private static class CallbackAdapter implements com.squareup.picasso.Callback {
        private final Callback callback;

        public CallbackAdapter(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onSuccess() {
            // callback is called without a null check, so Picasso modes need a non-null one.
            callback.complete();
        }
    }
}
