// Stand-in for the Android support library's ViewPager (not served by any registry here).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private Object[] items = new Object[0];
    private int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
        // Creates every page at once, unlike the library, which by default keeps only the current
        // page and one on each side.
        items = new Object[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.instantiateItem(this, i);
        }
        showCurrentItem();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (items.length == 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(item, items.length - 1));
        showCurrentItem();
    }

    private void showCurrentItem() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean current = adapter.isViewFromObject(child, items[currentItem]);
            child.setVisibility(current ? VISIBLE : GONE);
        }
    }
}
