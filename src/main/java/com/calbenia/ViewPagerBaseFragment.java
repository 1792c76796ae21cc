/*
 * Base for pager fragments, each supplying the title its tab shows.
 */
package com.calbenia;

public abstract class ViewPagerBaseFragment extends BaseFragment {

    public abstract CharSequence getTittle();
}
