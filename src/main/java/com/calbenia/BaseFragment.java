/*
 * Lets a fragment show or hide a loading indicator by forwarding to its host activity. Both calls
 * do nothing while getActivity() returns null, such as before attach or after detach.
 */
package com.calbenia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sydeto.base.BaseActivity;

public class BaseFragment extends Fragment {

    public void showLoading(String msg, boolean isCancelable) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showLoading(msg, isCancelable);
        }
    }

    public void hideLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.cancelLoading();
        }
    }

    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        return activity == null ? null : (BaseActivity) activity;
    }
}
