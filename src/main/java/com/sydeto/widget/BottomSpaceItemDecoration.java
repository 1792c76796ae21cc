/*
 * RecyclerView decoration that puts a fixed gap below list items.
 */
package com.sydeto.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpace;

    public BottomSpaceItemDecoration(int space) {
        bottomSpace = space;
    }

    // Every item except the last one gets the bottom space.
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the view's layout position with the adapter's item count; for example, with 5
        // items, position 4 is the last one and keeps zero offsets.
        boolean lastIndex = ((RecyclerView.LayoutParams) view.getLayoutParams())
                .getViewLayoutPosition() == parent.getAdapter().getItemCount() - 1;
        if (!lastIndex) {
            rect.set(0, 0, 0, bottomSpace);
        }
    }
}
