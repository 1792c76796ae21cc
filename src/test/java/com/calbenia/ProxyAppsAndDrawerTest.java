/*
 * Robolectric tests of the screen for choosing which apps use the VPN (ProxyActivity), its add-app
 * dialog, the app-count labels on MainActivity and the navigation drawer. Each test first fakes
 * launcher apps and a stored choice through installApps, sometimes connects through connect(),
 * then reaches ProxyActivity by clicking a view on MainActivity in open(). Tests wait for
 * background work with TestEnv.idleUntil instead of fixed sleeps. One server serves the whole
 * class; after each test tearDown destroys the activities, resets SDK_INT and clears the
 * singletons.
 */
package com.calbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.calbenia.util.DimenUtil;
import com.calbenia.vpn.data.UserQuota;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.util.settings.ProxyModeStore;
import com.sydeto.util.vpn.ProxyAppRepository;
import com.sydeto.util.vpn.ServerFinder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashSet;

import server.VpnServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ProxyAppsAndDrawerTest {
    private static VpnServiceServer server;
    /**
     * Kept in fields so tearDown can destroy whatever a test built; either stays null when a test
     * does not build it.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ProxyActivity> proxy;
    /**
     * Set by open() and read later by openDialog and the tests.
     */
    private RecyclerView grid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // Undoes the SDK_INT of 19 set in unsupportedDeviceToastsAndFinishes, even when that test
        // fails before restoring it itself.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // ProxyActivity is torn down before MainActivity, the reverse of the order open() builds
        // them.
        for (ActivityController<?> c : Arrays.asList(proxy, main)) {
            if (c != null) {
                c.pause().stop().destroy();
            }
        }
        // Runs after the activities are destroyed, so their teardown cannot bring back singletons
        // that were just cleared.
        TestEnv.reset();
    }

    /**
     * Installs one launcher app per name, as package "com.example." plus the lower-cased name,
     * with the name as its label. The first `chosen` packages are saved as the app choice, and
     * `mode` sets the switch; for example installApps(1, true, "Mail", "Maps", "Music") installs
     * three apps but saves only com.example.mail.
     */
    private static void installApps(int chosen, boolean mode, String... names) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        for (String name : names) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            ComponentName component = new ComponentName(info.packageName, info.packageName + ".Main");
            pm.installPackage(info);
            pm.addActivityIfNotPresent(component);
            // Without an ACTION_MAIN / CATEGORY_LAUNCHER filter the package would not show up as a
            // launchable app.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, filter);
            // The set fills in install order and stops growing once it holds `chosen` packages.
            if (packages.size() < chosen) {
                packages.add(info.packageName);
            }
        }
        ProxyAppRepository.saveProxyApps(RuntimeEnvironment.getApplication(), packages);
        ProxyModeStore.setProxyAppsEnabled(RuntimeEnvironment.getApplication(), mode);
    }

    private static void connect() throws Exception {
        // Pushes the quota expiry far ahead so the quota does not get in the way while the test
        // runs.
        UserQuota.setExpireTime(Long.MAX_VALUE / 4);
        ServerFinder.find(true);
        // Waits until the server lookup started by find(true) has filled the list, then connects
        // to the first server of the first config.
        TestEnv.idleUntil(() -> !ServerFinder.getVpnConfigs().isEmpty());
        VpnManager.connect(ServerFinder.getVpnConfigs().get(0).vpns.get(0));
    }

    /**
     * Builds MainActivity and idles its looper so posted work runs before the click. It then
     * checks that clicking `link` started ProxyActivity and builds ProxyActivity from that same
     * intent, so the intent's extras reach it.
     */
    private RecyclerView open(int link) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        main.get().findViewById(link).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), next.getComponent().getClassName());
        proxy = Robolectric.buildActivity(ProxyActivity.class, next).setup();
        grid = proxy.get().findViewById(R.id.recyclerView);
        return grid;
    }

    /**
     * `i` indexes the child views the RecyclerView has laid out, not adapter positions.
     */
    private static String name(RecyclerView list, int i) {
        return text(list.getChildAt(i).findViewById(R.id.app_name));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Waits for both the toast and a connected state, so the reconnect has finished and not just
     * been announced.
     */
    private static void awaitReconnectToast() throws Exception {
        TestEnv.idleUntil(() -> "Reconnecting to apply the app settings".equals(ShadowToast.getTextOfLatestToast())
                && VpnManager.isConnected());
    }

    @Test
    public void switchTurnsModeOnShowingChosenAppsInSpacedGridAndReconnects() throws Exception {
        installApps(3, false, "Mail", "Maps", "Music");
        connect();
        RecyclerView grid = open(R.id.main_connect_proxy);
        ProxyActivity activity = proxy.get();
        // Four children, the three chosen apps plus the last entry that opens the add dialog. The
        // grid is already filled while it is GONE because the mode starts off.
        TestEnv.idleUntil(() -> grid.getChildCount() == 4);
        assertEquals(View.GONE, grid.getVisibility());

        activity.findViewById(R.id.proxy_app).performClick();
        assertTrue(ProxyModeStore.isProxyAppsEnabled(activity));
        assertTrue(grid.isShown());
        // The fourth entry has an empty name, which gives the trailing space.
        assertEquals("Mail Maps Music ", name(grid, 0) + " " + name(grid, 1) + " " + name(grid, 2) + " " + name(grid, 3));
        View first = grid.getChildAt(0), root = activity.getWindow().getDecorView();
        // Child positions are only meaningful after measure and layout, so the decor view is laid
        // out at a fixed 1080×1920.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Child 2 on the first row and child 3 back at the left edge together mean three columns
        // per row.
        assertEquals(first.getTop(), grid.getChildAt(2).getTop());
        assertEquals(first.getLeft(), grid.getChildAt(3).getLeft());
        // The row gap must equal two halves of the 5 dp spacing. If the pixel value is an integer,
        // an odd value loses one pixel, for example 15 px gives 2 * 7 = 14.
        assertEquals(2 * (DimenUtil.dpToPx(5f) / 2), grid.getChildAt(3).getTop() - first.getBottom());
        // The VPN was connected when the mode changed, so a reconnect is expected.
        awaitReconnectToast();
    }

    @Test
    public void switchOffHidesGridWithoutReconnectWhenDisconnected() throws Exception {
        installApps(1, true, "Mail");
        RecyclerView grid = open(R.id.proxy_app);
        ProxyActivity activity = proxy.get();
        // Two children: Mail and the add entry. The grid is shown right away because the mode
        // starts on.
        TestEnv.idleUntil(() -> grid.getChildCount() == 2 && grid.isShown());

        activity.findViewById(R.id.proxy_app).performClick();
        // Lets any posted toast appear before checking that there is none; nothing is connected,
        // so no reconnect is expected.
        ShadowLooper.idleMainLooper();
        assertFalse(ProxyModeStore.isProxyAppsEnabled(activity));
        assertEquals(View.GONE, grid.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unsupportedDeviceToastsAndFinishes() throws Exception {
        // Only onCreate runs with SDK 19; the value goes back to 35 straight away so the rest of
        // the test runs as on a current device.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        proxy = Robolectric.buildActivity(ProxyActivity.class).create();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertTrue(proxy.get().isFinishing());
        assertEquals("Choosing apps is not supported on this device", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves Mail as the only choice out of three installed apps. It connects only for the
     * main_connect_proxy path, so only that path can expect a reconnect. It opens the dialog from
     * the add entry (child 1), waits for the list to load, checks that only Mail is ticked, then
     * ticks Music; nothing is saved yet.
     */
    private Dialog openDialog(int link) throws Exception {
        installApps(1, true, "Mail", "Maps", "Music");
        if (link == R.id.main_connect_proxy) {
            connect();
        }
        open(link);
        TestEnv.idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress view must be visible right after the click, before the looper has run the
        // app loading.
        assertTrue(dialog.findViewById(R.id.proxy_app_progress).isShown());
        RecyclerView list = dialog.findViewById(R.id.local_app_recycler);
        TestEnv.idleUntil(() -> list.isShown() && list.getChildCount() == 3);
        assertFalse(dialog.findViewById(R.id.proxy_app_progress).isShown());
        assertEquals("Mail", name(list, 0));
        assertTrue(list.getChildAt(0).findViewById(R.id.app_select).isShown());
        assertFalse(list.getChildAt(2).findViewById(R.id.app_select).isShown());
        list.getChildAt(2).performClick();
        assertTrue(list.getChildAt(2).findViewById(R.id.app_select).isShown());
        return dialog;
    }

    @Test
    public void addItemDialogTicksAppsAndOkSavesRefreshesAndReconnects() throws Exception {
        Dialog dialog = openDialog(R.id.main_connect_proxy);
        dialog.findViewById(R.id.add_OK).performClick();
        assertFalse(dialog.isShowing());
        // After OK the saved choice holds Mail and the newly ticked Music.
        assertEquals("[com.example.mail, com.example.music]", ProxyAppRepository.getProxyApps(proxy.get()).toString());
        // The grid reloads to two apps plus the add entry.
        TestEnv.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("Music", name(grid, 1));
        awaitReconnectToast();
    }

    @Test
    public void cancelKeepsOldChoice() throws Exception {
        Dialog dialog = openDialog(R.id.proxy_app);
        dialog.findViewById(R.id.add_cancle).performClick();
        // Idles so any refresh cancel might have posted would already show.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("[com.example.mail]", ProxyAppRepository.getProxyApps(proxy.get()).toString());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void bothMainViewsShowChosenAppCountInModeElseAllApps() {
        // Two of two apps chosen with the mode on, so both labels show the count.
        installApps(2, true, "Mail", "Maps");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        assertEquals("Apps using the VPN: 2", text(activity.findViewById(R.id.main_app_proxy)));
        assertEquals("Apps using the VPN: 2 (details) ", text(activity.findViewById(R.id.main_connect_proxy)));

        ProxyModeStore.setProxyAppsEnabled(activity, false);
        // Pause and resume make MainActivity read the mode again, since the store was changed
        // behind its back.
        main.pause().resume();
        assertEquals("All apps use the VPN", text(activity.findViewById(R.id.main_app_proxy)));
        assertEquals("All apps use the VPN (details) ", text(activity.findViewById(R.id.main_connect_proxy)));
    }

    @Test
    public void menuIconOpensDrawerWhoseItemsOpenTheirScreensAndBackClosesItFirst() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        RecyclerView drawer = activity.findViewById(R.id.left_drawer);
        assertFalse(drawer.isShown());
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which is where the toolbar's navigation icon is
        // placed.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(drawer.isShown());

        // Pairs of drawer label and expected target: a class name for the first two items, a data
        // URI for the third.
        String[] expected = {"Proxy apps", ProxyActivity.class.getName(), "Switch region",
                ServerListActivity.class.getName(), "Rate us", "market://details?id=com.calbenia"};
        assertEquals(3, drawer.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[2 * i], text(drawer.getChildAt(i)));
            drawer.getChildAt(i).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[2 * i + 1], i < 2 ? next.getComponent().getClassName() : next.getDataString());
        }

        // The first back press only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        assertFalse(drawer.isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
