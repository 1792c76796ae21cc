/*
 * Adds a view to a Toolbar at wrap-content size, placed by the given gravity flags.
 */
package com.calbenia.vpn.utils;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

public class ToolbarUtil {

    public static void addView(Toolbar toolbar, View view, int gravity) {
        toolbar.addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }
}
