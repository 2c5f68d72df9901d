/*
 * Spacing for a grid RecyclerView: columnSpacing between columns and rowSpacing between rows, with
 * no margin at the outer edges.
 */
package com.sydavex.iaaixzai.nagnpui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int rowSpacing;
    private final int columnSpacing;

    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Assumes every item takes one column, so the column is the position modulo spanCount.
        int column = position % spanCount;
        // 列间距分摊到每列，各列宽度相同
        outRect.left = column * columnSpacing / spanCount;
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;
        // Only items after the first row get a top gap.
        if (position >= spanCount) {
            outRect.top = rowSpacing;
        }
    }
}
