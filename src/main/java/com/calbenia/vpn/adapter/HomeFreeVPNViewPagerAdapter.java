/*
 * A pager adapter over two fixed fragments created along with the adapter; each page title comes
 * from that fragment's getTittle.
 */
package com.calbenia.vpn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calbenia.HomeVPNFragment;
import com.calbenia.ViewPagerBaseFragment;
import com.calbenia.vpn.point.HomePointFragment;

public class HomeFreeVPNViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Position of HomePointFragment in fragments; RedPointHelper uses it to choose the tab that
     * gets the red dot.
     */
    public static final int PICKER_PAGE_INDEX = 1;

    /**
     * Array order defines pages 0 and 1; a position outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private final ViewPagerBaseFragment[] fragments = {new HomeVPNFragment(), new HomePointFragment()};

    public HomeFreeVPNViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments[position].getTittle();
    }
}
