/*
 * Stand-in for the file picker library's classes (filepicker.*, not served here): a list divider
 * drawn with the given drawable.
 */
package filepicker;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

public class DividerListItemDecoration extends DividerItemDecoration {
    public DividerListItemDecoration(Context context, int orientation, int drawableId) {
        super(context, orientation);
        android.graphics.drawable.Drawable divider = ContextCompat.getDrawable(context, drawableId);
        if (divider != null) {
            setDrawable(divider);
        }
    }
}
