/*
 * Spaces and paints the gaps of a GridLayoutManager grid. getItemOffsets reserves room around each
 * cell, and onDraw fills that room in white with one ColorDrawable. Outer edges get the full
 * horizontal or vertical spacing and inner sides get half, so two neighbouring halves make one
 * gap. Both passes derive edge flags from layout position, span index and span count. The spacings
 * default to 0 until the chained setters set them.
 */
package com.sydeto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One white drawable shared by every strip, repositioned with setBounds before each draw.
     */
    private Drawable divider;
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridDividerItemDecoration() {
        divider = new ColorDrawable(Color.WHITE);
    }

    public GridDividerItemDecoration setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        return this;
    }

    public GridDividerItemDecoration setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        return this;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only children currently attached are painted, each on all four sides.
        for (int j = 0; j < parent.getChildCount(); j++) {
            View child = parent.getChildAt(j);
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) child.getLayoutParams();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            int itemCount = parent.getAdapter().getItemCount();
            int position = layoutParams.getViewLayoutPosition();
            int column = layoutParams.getSpanIndex();
            int spanCount = gridLayoutManager.getSpanCount();
            // The first row is every position below spanCount; for example, with spanCount 3,
            // positions 0 to 2.
            boolean isTopEdge = position / spanCount == 0;
            // The last row begins at (itemCount - 1) / spanCount * spanCount; for example, 7 items
            // with spanCount 3 gives 6, so only position 6 is the bottom edge.
            boolean isBottomEdge = itemCount == position || position >= (itemCount - 1) / spanCount * spanCount;
            // Left and right edges come from the span index, not from the position.
            boolean isLeftEdge = column == 0;
            boolean isRightEdge = column == spanCount - 1;
                drawTopDivider(isTopEdge,isLeftEdge,isRightEdge,  c, child);
                drawLeftDivider(isLeftEdge, c, child);
                drawRightDivider(isRightEdge, c, child);
                drawBottomDivider(isBottomEdge,isLeftEdge,isRightEdge,  c, child);
        }
    }

    private void drawTopDivider(boolean isTopEdge, boolean isLeftEdge, boolean isRightEdge,Canvas canvas, View child) {
        // Extends past the cell by its side spacing so the corners between cells are painted too.
        int left = child.getLeft() - (isLeftEdge ? horizontalSpacing : horizontalSpacing / 2);
        int right = child.getRight() + (isRightEdge ? horizontalSpacing : horizontalSpacing / 2);
        int top = child.getTop() - (isTopEdge ? verticalSpacing : verticalSpacing / 2);
        int bottom = child.getTop();
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }


    /**
     * Covers only the cell's height; the top and bottom strips already fill the corners.
     */
    private void drawLeftDivider(boolean isLeftEdge, Canvas canvas, View child) {
        int left = child.getLeft() - (isLeftEdge ? horizontalSpacing : horizontalSpacing / 2);
        int right = child.getLeft();
        int top = child.getTop();
        int bottom = child.getTop() + child.getHeight();
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }


    private void drawRightDivider(boolean isRightEdge, Canvas canvas, View child) {
        int left = child.getRight();
        int right = child.getRight() + (isRightEdge ? horizontalSpacing : horizontalSpacing / 2);
        int top = child.getTop();
        int bottom = child.getTop() + child.getHeight();
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }

    private void drawBottomDivider(boolean isBottomEdge, boolean isLeftEdge, boolean isRightEdge,Canvas canvas, View child) {

        int left = child.getLeft() - (isLeftEdge ? horizontalSpacing : horizontalSpacing / 2);
        int right = child.getRight() + (isRightEdge ? horizontalSpacing : horizontalSpacing / 2);
        int top = child.getBottom();
        // Full spacing under the last row and half elsewhere, so one row's lower half meets the
        // next row's upper half.
        int bottom = child.getBottom() + (isBottomEdge ? verticalSpacing : verticalSpacing / 2);
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int itemCount = parent.getAdapter().getItemCount();
        int position = layoutParams.getViewLayoutPosition();
        int column = layoutParams.getSpanIndex();
        int spanCount = gridLayoutManager.getSpanCount();
        boolean isTopEdge = position / spanCount == 0;
        // For example, 8 items with spanCount 3 gives (7 / 3) * 3 = 6, so positions 6 and 7 get
        // the full bottom spacing.
        boolean isBottomEdge = itemCount == position - 1 || position >= (itemCount - 1) / spanCount * spanCount;
            // First column: full left and half right; last column: half left and full right;
            // middle columns: half on both sides. With a single column, the first branch applies.
            // Halves round down, so a spacing of 5 gives 2.
            if (column == 0) {
                outRect.set(horizontalSpacing, isTopEdge ? verticalSpacing : verticalSpacing / 2, horizontalSpacing / 2, isBottomEdge ? verticalSpacing : verticalSpacing / 2);
            } else if (column == spanCount - 1) {
                outRect.set(horizontalSpacing / 2, isTopEdge ? verticalSpacing : verticalSpacing / 2, horizontalSpacing, isBottomEdge ? verticalSpacing : verticalSpacing / 2);
            } else {
                outRect.set(horizontalSpacing / 2, isTopEdge ? verticalSpacing : verticalSpacing / 2, horizontalSpacing / 2, isBottomEdge ? verticalSpacing : verticalSpacing / 2);
            }
    }
}
