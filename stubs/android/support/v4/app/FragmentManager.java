// Stand-in for the Android support library's FragmentManager (not served by any registry here).
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    void add(Fragment fragment, ViewGroup container) {
        if (fragments.contains(fragment)) {
            if (fragment.view != null && fragment.view.getParent() == null) {
                container.addView(fragment.view);
            }
            return;
        }
        fragments.add(fragment);
        fragment.activity = activity;
        View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        fragment.view = view;
        if (view != null) {
            container.addView(view);
        }
        fragment.onActivityCreated(null);
        if (resumed) {
            fragment.onResume();
        }
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            fragment.onResume();
        }
    }

    /**
     * Only clears the flag, so fragments get no onPause here, unlike the support library, which
     * pauses each added fragment.
     */
    void dispatchPause() {
        resumed = false;
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<Fragment>(fragments)) {
            fragment.onDestroyView();
            fragment.view = null;
            fragment.onDestroy();
            fragment.activity = null;
        }
        fragments.clear();
    }
}
