// Stand-in for the Android support library's LinearLayoutManager, vertical only (not served by any registry here).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    int spans() {
        return 1;
    }

    @Override
    RecyclerView.LayoutParams layoutParamsFor(ViewGroup.LayoutParams source, int position) {
        return source instanceof ViewGroup.MarginLayoutParams
                ? new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) source)
                : new RecyclerView.LayoutParams(source);
    }

    /**
     * Lays out every child, not only those on screen, and nothing scrolls, whereas the library
     * lays out only the visible items and recycles the rest.
     */
    @Override
    int layoutChildren(RecyclerView parent, int width, boolean measure) {
        int spans = spans();
        int cellWidth = width / spans;
        int rowTop = 0;
        int rowHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect insets = lp.decorInsets;
            int column = i % spans;
            if (column == 0) {
                rowTop += rowHeight;
                rowHeight = 0;
            }
            if (measure) {
                parent.getDecorInsets(child, insets);
                child.measure(
                        ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                                insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width),
                        ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                insets.top + insets.bottom + lp.topMargin + lp.bottomMargin, lp.height));
            } else {
                int left = parent.getPaddingLeft() + column * cellWidth + insets.left + lp.leftMargin;
                int top = parent.getPaddingTop() + rowTop + insets.top + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            rowHeight = Math.max(rowHeight,
                    child.getMeasuredHeight() + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin);
        }
        return rowTop + rowHeight;
    }
}
