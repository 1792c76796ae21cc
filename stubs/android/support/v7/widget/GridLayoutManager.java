// Stand-in for the Android support library's GridLayoutManager, vertical, one span per item (not served by any registry here).
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A span count below 1 becomes 1 here, whereas the library throws
        // IllegalArgumentException.
        this.spanCount = Math.max(1, spanCount);
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    int spans() {
        return spanCount;
    }

    @Override
    RecyclerView.LayoutParams layoutParamsFor(ViewGroup.LayoutParams source, int position) {
        LayoutParams lp = source instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) source)
                : new LayoutParams(source);
        lp.spanIndex = position % spanCount;
        return lp;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        private int spanIndex;

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getSpanIndex() {
            return spanIndex;
        }
    }
}
