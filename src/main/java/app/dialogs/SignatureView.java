/*
 * Captures a finger-drawn signature as one Path and can export it as a bitmap. A touch-down starts
 * a subpath. Each move or up event appends the batched historical points plus the current point as
 * straight segments and redraws only the area they cover; lastX and lastY carry the previous point
 * between events. onDraw strokes the whole path, clear resets it, and getSignature renders the
 * view onto a white bitmap.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SignatureView extends View {

    private Paint paint = new Paint();
    private Path path = new Path();

    private final RectF bounds = new RectF();
    private float lastX, lastY;

    public SignatureView(Context context) {
        super(context);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void expandBounds(float x, float y) {
        if (x < bounds.left) {
            bounds.left = x;
        } else if (x > bounds.right) {
            bounds.right = x;
        }

        if (y < bounds.top) {
            bounds.top = y;
        } else if (y > bounds.bottom) {
            bounds.bottom = y;
        }
    }

    /**
     * Resets bounds to the box between the previous point and the new one, so each event
     * invalidates only its own segments; expandBounds then grows the box to include the historical
     * points.
     */
    private void updateBounds(float newX, float newY) {
        bounds.left = Math.min(lastX, newX);
        bounds.right = Math.max(lastX, newX);
        bounds.top = Math.min(lastY, newY);
        bounds.bottom = Math.max(lastY, newY);
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    public Bitmap getSignature() {
        // Needs a laid-out view, because a zero width or height makes createBitmap throw. RGB_565
        // has no alpha, so the white fill shows through the transparent background.
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bm;
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x, y;

        x = event.getX();
        y = event.getY();
        Log.e("getX", ""+x);
        Log.e("gety", ""+y);

        switch (event.getAction()) {
            // Returning true for ACTION_DOWN is what makes Android deliver the following move and
            // up events to this view.
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                updateBounds(x, y);

                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);

                    expandBounds(historicalX, historicalY);
                    path.lineTo(historicalX, historicalY);
                }

                path.lineTo(x, y);

                // The 2.5 padding covers half of the 5 px stroke. Example: a last point of (10,10)
                // and a current point of (30,5) give bounds 10..30 by 5..10, which become the
                // rectangle (7,2,32,12) after the int casts truncate.
                invalidate((int) (bounds.left - 2.5f), (int) (bounds.top - 2.5f),
                        (int) (bounds.right + 2.5f), (int) (bounds.bottom + 2.5f));
                break;

            // Other actions, such as cancel, are not consumed, and the path and the last point
            // stay unchanged.
            default:
                return false;
        }

        lastX = x;
        lastY = y;

        return true;
    }
}
