// Stand-in for the Android support library's FragmentActivity (not served by any registry here).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes fragments from onResume, whereas the support library does so later, from
        // onPostResume.
        if (fragmentManager != null) {
            fragmentManager.dispatchResume();
        }
    }

    @Override
    protected void onPause() {
        if (fragmentManager != null) {
            fragmentManager.dispatchPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragmentManager != null) {
            fragmentManager.dispatchDestroy();
        }
    }
}
