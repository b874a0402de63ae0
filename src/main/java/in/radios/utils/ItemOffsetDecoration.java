/*
 * Gives every grid item the same inset on all four sides, read once in pixels from a dimension
 * resource.
 */
package in.radios.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space around every item of a grid.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int itemOffset;

    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        itemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side gets itemOffset, so two neighbours end up 2 × itemOffset apart while the outer
        // edge gets one; with 8 px that is 16 px between items.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
