/*
 * Mutable record of an installed app's label, package, icon and proxy selection.
 */
package com.sydeto.model;

import android.graphics.drawable.Drawable;

public class LocalAppInfo {
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean selected;
}
