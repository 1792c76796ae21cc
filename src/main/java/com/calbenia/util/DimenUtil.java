/*
 * Converts dp to pixels using the system display density and rounds to the nearest pixel, so 24 dp
 * at density 1.5 gives 36.
 */
package com.calbenia.util;

import android.content.res.Resources;

public class DimenUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
