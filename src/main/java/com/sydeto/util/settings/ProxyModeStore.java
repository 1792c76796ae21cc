/*
 * Reads and writes the per-app proxy flag in ServiceSharedStore under "proxy_apps_enabled"; a flag
 * never set reads as false.
 */
package com.sydeto.util.settings;

import android.content.Context;

import com.sydeto.prefs.ServiceSharedStore;

public class ProxyModeStore {
    private static final String KEY_PROXY_APPS_ENABLED = "proxy_apps_enabled";

    public static boolean isProxyAppsEnabled(Context context) {
        return ServiceSharedStore.getInstance(context).getBoolean(KEY_PROXY_APPS_ENABLED, false);
    }

    public static void setProxyAppsEnabled(Context context, boolean enabled) {
        ServiceSharedStore.getInstance(context).putBoolean(KEY_PROXY_APPS_ENABLED, enabled);
    }
}
