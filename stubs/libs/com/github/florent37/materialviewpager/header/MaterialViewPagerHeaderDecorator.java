/*
 * Stand-in for MaterialViewPagerHeaderDecorator of the florent37 MaterialViewPager library (not
 * served by any registry here), written from this app's callers: a RecyclerView item decoration
 * that leaves a small space above the first item, below the pager's header.
 */
package com.github.florent37.materialviewpager.header;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
    private static final int TOP_SPACE_DP = 8;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOP_SPACE_DP,
                    view.getResources().getDisplayMetrics());
        }
    }
}
