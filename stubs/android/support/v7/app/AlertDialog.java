// Stand-in for the Android support library's AlertDialog (not served by any registry here).
package android.support.v7.app;

import android.content.Context;

/**
 * Extends the platform dialog; the support library's extends AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
