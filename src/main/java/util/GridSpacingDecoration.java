/*
 * Gives every item the same inset on all four sides, so two neighbours end up 2 × space apart
 * while the grid's outer edge gets space once. With space 8, that is 16 px between items and 8 px
 * at the border.
 */
package util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing, in pixels, on every side of each item of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public GridSpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
