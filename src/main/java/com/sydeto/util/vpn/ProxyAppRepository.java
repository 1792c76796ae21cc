/*
 * Stores the packages chosen for per-app proxying as one comma-joined string in
 * ServiceSharedStore, and turns them, or all launchable apps, into LocalAppInfo rows. loadApps
 * lists only saved packages that are still installed, in saved order, all marked selected.
 * loadLocalApps lists each app that has a launcher activity once, leaves out this app, and marks
 * those found in the saved set.
 */
package com.sydeto.util.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.sydeto.model.LocalAppInfo;
import com.sydeto.prefs.ServiceSharedStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProxyAppRepository {
    private static final String KEY_PROXY_APPS = "proxy_apps";

    public static boolean isSupported() {
        // API 21 is where VpnService.Builder gained per-app allow and deny lists.
        return Build.VERSION.SDK_INT >= 21;
    }

    public static List<LocalAppInfo> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
        for (String packageName : getProxyApps(context)) {
            try {
                // Packages that no longer resolve are left out of the result but stay saved.
                apps.add(toLocalApp(pm, pm.getApplicationInfo(packageName, 0), true));
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it was chosen
            }
        }
        return apps;
    }

    public static List<LocalAppInfo> loadLocalApps(Context context) {
        PackageManager pm = context.getPackageManager();
        LinkedHashSet<String> proxyApps = getProxyApps(context);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<String>();
        seen.add(context.getPackageName());
        List<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
            // An app with several launcher activities appears once; seeding the set with this
            // package keeps this app out of the list.
            if (seen.add(info.packageName)) {
                apps.add(toLocalApp(pm, info, proxyApps.contains(info.packageName)));
            }
        }
        return apps;
    }

    public static void saveProxyApps(Context context, LinkedHashSet<String> packageNames) {
        // Package names never contain commas, so the comma join round-trips through getProxyApps;
        // the set's insertion order is kept.
        ServiceSharedStore.getInstance(context).putString(KEY_PROXY_APPS, TextUtils.join(",", packageNames));
    }

    public static LinkedHashSet<String> getProxyApps(Context context) {
        LinkedHashSet<String> packageNames = new LinkedHashSet<String>();
        String saved = ServiceSharedStore.getInstance(context).getString(KEY_PROXY_APPS, "");
        // An empty saved string splits into one empty entry, which the length check skips, so
        // nothing saved gives an empty set; duplicates collapse.
        for (String packageName : saved.split(",")) {
            if (packageName.length() > 0) {
                packageNames.add(packageName);
            }
        }
        return packageNames;
    }

    private static LocalAppInfo toLocalApp(PackageManager pm, ApplicationInfo info, boolean selected) {
        LocalAppInfo app = new LocalAppInfo();
        app.packageName = info.packageName;
        app.name = info.loadLabel(pm).toString();
        app.icon = info.loadIcon(pm);
        app.selected = selected;
        return app;
    }
}
