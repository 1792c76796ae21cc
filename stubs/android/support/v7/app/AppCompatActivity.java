// Stand-in for the Android support library's AppCompatActivity (not served by any registry here).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // A new wrapper each call, where the support library keeps returning one ActionBar object.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
