/*
 * Converts four dp margins to pixels once, in the constructor, and returns the same offsets for
 * every item. Neighbouring cells are therefore separated by the sum of their facing margins.
 */
package com.norrorix.lapoglobalkottarakkara.classes;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given margins, in dp, around every cell of a grid.
 */
public class GridMarginDecoration extends RecyclerView.ItemDecoration {
    private int left, top, right, bottom;

    public GridMarginDecoration(Context context, int left, int top, int right, int bottom) {
        float density = context.getResources().getDisplayMetrics().density;
        // Each margin is rounded to whole pixels. For example, 5 dp at density 1.5 is 7.5 px,
        // which rounds to 8 px.
        this.left = Math.round(left * density);
        this.top = Math.round(top * density);
        this.right = Math.round(right * density);
        this.bottom = Math.round(bottom * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
