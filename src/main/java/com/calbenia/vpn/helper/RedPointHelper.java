/*
 * Puts a custom tab view with a title and a red dot on each tab of a TabLayout linked to a
 * ViewPager. The dot shows only on the picker tab, and only once 90 seconds have passed since the
 * last pick stored in PointPrefs.
 */
package com.calbenia.vpn.helper;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbenia.R;
import com.calbenia.vpn.adapter.HomeFreeVPNViewPagerAdapter;
import com.calbenia.vpn.prefs.PointPrefs;

public class RedPointHelper {

    /**
     * 90,000 ms.
     */
    private static final long PICKER_WAIT_MS = 90 * 1000;

    /**
     * count must not exceed the adapter's page count, because getTabAt returns null for a missing
     * tab.
     */
    public static void setupTabs(TabLayout tabLayout, ViewPager viewPager, int count) {
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < count; i++) {
            View tabView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_red_point, tabLayout, false);
            ((TextView) tabView.findViewById(R.id.tab_title)).setText(viewPager.getAdapter().getPageTitle(i));
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
        refreshRedPoints(tabLayout);
    }

    public static void refreshRedPoints(TabLayout tabLayout) {
        // A last pick 60 s ago gives false, and 90 s or more gives true; a stored time of 0 always
        // counts as ready.
        boolean pickerReady = System.currentTimeMillis() - PointPrefs.getLastPickTime() >= PICKER_WAIT_MS;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = tabLayout.getTabAt(i).getCustomView();
            // Tabs without a custom view, such as before setupTabs has run, are skipped.
            if (tabView != null) {
                boolean show = i == HomeFreeVPNViewPagerAdapter.PICKER_PAGE_INDEX && pickerReady;
                tabView.findViewById(R.id.red_point).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }
}
