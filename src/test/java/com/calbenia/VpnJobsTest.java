/*
 * Robolectric tests of the VPN work started from MainActivity, run against the local server that
 * TestEnv starts: connecting, no reachable server, disconnecting, reconnecting, the time quota and
 * its reminder screen, choosing a region, rate-us, base-URL fallback and decoding of server lists.
 * start() sets the credit, builds MainActivity, waits for the "Connect" label and registers a
 * callback that appends every VPN state to `states`. Tests then compare the recorded sequences,
 * such as 4, 5 for a connect and 1, 2 for a disconnect. Every controller built through build() is
 * recorded so tearDown can disconnect, destroy and reset after each test.
 */
package com.calbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbenia.http.ApiFactory;
import com.calbenia.http.model.JsonGlobalResult;
import com.calbenia.vpn.data.UserQuota;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.api.VpnConfigApi;
import com.sydeto.api.VpnUserApi;
import com.sydeto.api.interceptor.RecommendDecodeInterceptor;
import com.sydeto.model.Vpn;
import com.sydeto.model.VpnConfig;
import com.sydeto.service.connection.VpnManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import server.VpnServiceServer;

/** The VPN jobs of the main screen, run against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VpnJobsTest {

    /**
     * Shared by the class; one test turns its VPN servers' listening off and restores it in a
     * finally block.
     */
    private static VpnServiceServer server;
    /**
     * Filled by build() in build order; index 0 is the MainActivity that start() builds.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * A thread-safe list, so the callback can append states while the test thread reads them.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();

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
        VpnManager.disconnect(); // stops the connected view's countdown timer
        // Each controller goes through pause, stop and destroy before TestEnv.reset clears the
        // singletons.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        TestEnv.reset();
    }

    @Test
    public void connectShowsConnectedViewWithServerIpRegionAndTime() throws Exception {
        MainActivity activity = start(30);
        connect(activity);

        // A single connect yields exactly states 4 then 5.
        assertEquals(Arrays.asList(4, 5), states);
        // The latest dialog can still be fetched after it closes, so its title proves the search
        // dialog was shown.
        assertEquals("Finding the best server…", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        assertFalse(dialogShowing());
        Vpn vpn = VpnManager.getCurrentVpn();
        assertEquals("US", vpn.region);
        assertEquals("Virtual IP: " + vpn.ip, text(activity, R.id.main_connect_ip));
        assertNotNull(((ImageView) activity.findViewById(R.id.main_connect_region)).getDrawable());
        assertEquals("Connected", text(activity, R.id.main_connect_action));
        // the state-5 handler turned the 30 credits into 30 minutes, counted down as HH:mm:ss
        assertEquals(0, UserQuota.getCredit());
        assertEquals(30 * 60000L, UserQuota.getExpireTime() - UserQuota.getActiveTime());
        // The countdown starts below 30 minutes, so the hour field is 00 and minutes and seconds
        // stay between 00 and 59.
        assertTrue(text(activity, R.id.remaining_time).matches("Time left: 00:[0-5]\\d:[0-5]\\d"));
    }

    @Test
    public void noReachableServerEndsStoppedWithDialogClosed() throws Exception {
        MainActivity activity = start(60);
        // With the servers not listening, the connect attempt fails and the button goes from
        // "Connecting" back to "Connect".
        server.setServersListening(false);
        try {
            activity.findViewById(R.id.main_action).performClick();
            assertEquals("Connecting", text(activity, R.id.main_action));
            TestEnv.idleUntil(() -> "Connect".equals(text(activity, R.id.main_action)));
        } finally {
            // Restores listening even if an assertion fails, since later tests in the class share
            // the server.
            server.setServersListening(true);
        }
        assertFalse(dialogShowing());
        // A failed attempt reports no state change at all, and the flipper stays on its first
        // page.
        assertTrue(states.isEmpty());
        assertEquals(0, flipper(activity).getDisplayedChild());
    }

    @Test
    public void disconnectFromButtonAndFromActionView() throws Exception {
        MainActivity activity = start(60);
        // Runs the full connect-then-disconnect cycle once for each of the two buttons that can
        // disconnect.
        for (int button : new int[]{R.id.main_connect_button, R.id.main_action}) {
            connect(activity);
            states.clear();
            activity.findViewById(button).performClick();
            TestEnv.idleUntil(() -> flipper(activity).getDisplayedChild() == 0);
            // A disconnect yields exactly states 1 then 2.
            assertEquals(Arrays.asList(1, 2), states);
            assertFalse(VpnManager.isConnected());
            assertEquals("Connect", text(activity, R.id.main_action));
        }
    }

    @Test
    public void reconnectPicksAnotherServer() throws Exception {
        MainActivity activity = start(60);
        connect(activity);
        Vpn first = VpnManager.getCurrentVpn();
        states.clear();
        activity.findViewById(R.id.re_connect_deep).performClick();
        // Waiting for state 5 alone is not enough; the search dialog must also have closed before
        // the new server is read.
        TestEnv.idleUntil(() -> states.contains(5) && !dialogShowing());
        Vpn second = VpnManager.getCurrentVpn();
        assertEquals("US", second.region);
        // Same region but a different port shows that another server was chosen.
        assertNotEquals(first.port, second.port);
        assertEquals("Virtual IP: " + second.ip, text(activity, R.id.main_connect_ip));
        assertEquals(1, flipper(activity).getDisplayedChild());
        // The reconnect click logs its analytics event exactly once.
        assertEquals(1, logged("event click_slow"));
    }

    @Test
    public void timeQuotaShowsEnoughOrCountdownThenDisconnectsAndReminds() throws Exception {
        // 720 credits convert to 720 minutes, and the label then shows "Enough time left" instead
        // of a countdown.
        MainActivity activity = start(720);
        connect(activity);
        assertEquals("Enough time left", text(activity, R.id.remaining_time));
        activity.findViewById(R.id.increase_time).performClick();
        assertPointsPageIntent(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.main_connect_button).performClick();
        // The connected view's own button disconnects before the second part of the test.
        TestEnv.idleUntil(() -> !VpnManager.isConnected());

        // With no stored time and only 2 credits, the next connect shows a countdown.
        UserQuota.setExpireTime(0);
        UserQuota.setCredit(2);
        connect(activity);
        assertTrue(text(activity, R.id.remaining_time).startsWith("Time left: "));
        // Raising the credit while connected switches the label back without a reconnect.
        UserQuota.setCredit(1000);
        TestEnv.idleUntil(() -> "Enough time left".equals(text(activity, R.id.remaining_time)));

        // the time runs out while 120 credits are waiting
        UserQuota.setExpireTime(System.currentTimeMillis());
        UserQuota.setCredit(120);
        // Two minutes of looper time let the countdown see the expired time. It disconnects, the
        // flipper returns to its first page, and the reminder is started from the application
        // context.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertFalse(VpnManager.isConnected());
        assertEquals(0, flipper(activity).getDisplayedChild());
        Intent remind = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DisconnectRemindActivity.class.getName(), remind.getComponent().getClassName());

        Activity remindActivity = build(Robolectric.buildActivity(DisconnectRemindActivity.class, remind));
        assertEquals("120", text(remindActivity, R.id.tv_credit_info));
        // 880 is 1000 minus the 120 credits shown.
        assertEquals("Collect 880 more credits to stay connected longer.", text(remindActivity, R.id.tv_dec_info));
        // Each of the three reminder buttons must send the points-page intent; the last one read
        // is reused below.
        for (int button : new int[]{R.id.ui_get_more, R.id.tv_credit_btn, R.id.img_disconnect_remind}) {
            remindActivity.findViewById(button).performClick();
            remind = shadowOf(remindActivity).getNextStartedActivity();
            assertPointsPageIntent(remind);
        }
        assertTrue(remindActivity.isFinishing());
        // the running MainActivity takes the intent (it is not on top: clear top brings it back as a new intent)
        assertTrue((remind.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Delivered to the MainActivity built by start(), the first recorded controller.
        controllers.get(0).newIntent(remind);
        // Page 1 of the pager is where the points-page intent leads.
        TestEnv.idleUntil(() -> ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem() == 1);
        assertFalse("picker spinning", activity.findViewById(R.id.add_point).isEnabled());
    }

    @Test
    public void regionFromListIsKeptUsedAndReconnects() throws Exception {
        MainActivity activity = start(60);
        activity.findViewById(R.id.switch_region).performClick();
        // The region is picked before connecting, so the first connect already uses Japan.
        pickRegion(shadowOf(activity).getNextStartedActivity(), "Japan");
        connect(activity);
        assertEquals("JP", VpnManager.getCurrentVpn().region);

        activity.findViewById(R.id.connect_switch_region).performClick();
        // Only the target is checked; the region is then picked through the drawer's intent
        // instead.
        Intent fromConnected = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServerListActivity.class.getName(), fromConnected.getComponent().getClassName());
        drawerItem(activity, 1).performClick();
        states.clear();
        pickRegion(shadowOf(activity).getNextStartedActivity(), "United States");
        TestEnv.idleUntil(() -> states.contains(5));
        // Picking a region while connected disconnects (1, 2) and connects again (4, 5).
        assertEquals(Arrays.asList(1, 2, 4, 5), states);
        assertEquals("US", VpnManager.getCurrentVpn().region);
    }

    @Test
    public void rateUsSendsStoreIntentFromViewsAndDrawer() throws Exception {
        MainActivity activity = start(60);
        // Three ways to open the store page: two views and the third drawer item.
        for (View view : new View[]{activity.findViewById(R.id.rate_us), activity.findViewById(R.id.connect_rate_us),
                drawerItem(activity, 2)}) {
            view.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.calbenia", intent.getDataString());
        }
        // Three clicks but only two logged events, so one of the three paths does not log it.
        assertEquals(2, logged("event click_main_rate"));
    }

    @Test
    public void primaryBaseUrlRefusingFallsBackToSecondary() throws Exception {
        // The port of a socket that has just been closed refuses connections, which makes it a
        // failing first base URL.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // The property holds a comma-separated list of base URLs; the refused one comes first and
        // the working server second.
        System.setProperty(ApiFactory.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/," + server.baseUrl());
        try {
            connect(start(60));
            assertEquals("US", VpnManager.getCurrentVpn().region);
        } finally {
            System.setProperty(ApiFactory.SERVER_PROPERTY, server.baseUrl());
        }
    }

    @Test
    public void serversAndCredentialsAreFetchedOverHttpsWithoutAServerSetting() {
        // With the property cleared, the built-in addresses apply; request() only builds the
        // request, so nothing is sent.
        System.clearProperty(ApiFactory.SERVER_PROPERTY);
        try {
            assertEquals("https", ApiFactory.create(VpnConfigApi.class).fetchRecommended().request().url().scheme());
            assertEquals("https", ApiFactory.create(VpnUserApi.class).fetchPreUser().request().url().scheme());
        } finally {
            System.setProperty(ApiFactory.SERVER_PROPERTY, server.baseUrl());
        }
    }

    @Test
    public void badDatasEntryLeavesTheRestOfTheListUsable() {
        // One valid Base64 entry, reused in both regions.
        String good = encode("{\"ip\":\"10.0.0.2\",\"port\":443,\"region\":\"US\"}");
        // The US list starts with an entry that is not valid Base64. Decoding must drop just that
        // entry and keep the one valid server in each region.
        String raw = "{\"code\":0,\"data\":[{\"region\":\"US\",\"datas\":[\"%%\",\"" + good
                + "\"]},{\"region\":\"JP\",\"datas\":[\"" + good + "\"]}]}";
        JsonGlobalResult<List<VpnConfig>> result = new Gson().fromJson(RecommendDecodeInterceptor.decodeVpnList(raw),
                new TypeToken<JsonGlobalResult<List<VpnConfig>>>() { }.getType());
        for (VpnConfig config : result.data) {
            // The region is the assertion message, so a failure names the region that lost its
            // entry.
            assertEquals(config.region, 1, config.vpns.size());
            assertEquals(443, config.vpns.get(0).port);
        }
    }

    private static String encode(String text) {
        // NO_WRAP keeps line breaks out of the encoded text, which is placed inside a JSON string.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private MainActivity start(int credits) throws Exception {
        // The credit is set before the activity is built so the first screen reads it.
        UserQuota.setCredit(credits);
        MainActivity activity = build(Robolectric.buildActivity(MainActivity.class));
        TestEnv.idleUntil(() -> "Connect".equals(text(activity, R.id.main_action)));
        // Registered only after the screen is ready, so `states` holds only the changes the test
        // itself causes; TestEnv.reset clears the callback list afterwards.
        VpnManager.addCallback(new IShadowSocksServiceCallback.Stub() {
            @Override
            public void stateChanged(int state, String msg) {
                states.add(state);
            }

            @Override
            public void trafficUpdated(int id, long up, long down, long upTotal, long downTotal) {
            }

            @Override
            public void trafficPersisted(int id) {
            }
        });
        return activity;
    }

    /**
     * Records the controller before setup so tearDown can still destroy it if setup throws.
     */
    private <T extends Activity> T build(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.setup().get();
    }

    private void connect(MainActivity activity) throws Exception {
        activity.findViewById(R.id.main_action).performClick();
        // Connected alone is not enough: the flipper must show the connected page, the search
        // dialog must be gone and the time label must be filled, otherwise the views could still
        // be changing during the assertions.
        TestEnv.idleUntil(() -> VpnManager.isConnected() && flipper(activity).getDisplayedChild() == 1
                && !dialogShowing() && text(activity, R.id.remaining_time).length() > 0);
    }

    private void pickRegion(Intent intent, String name) throws Exception {
        assertEquals(ServerListActivity.class.getName(), intent.getComponent().getClassName());
        ServerListActivity list = build(Robolectric.buildActivity(ServerListActivity.class, intent));
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Two entries, one per region the server offers (Japan and United States in these tests).
        TestEnv.idleUntil(() -> recycler.getChildCount() == 2);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.server_name)).getText().toString())) {
                item.performClick();
            }
        }
        // Clicking a region closes the list.
        assertTrue(list.isFinishing());
    }

    /**
     * `position` indexes the drawer's laid-out child views: 1 opens the region list and 2 opens
     * the store page.
     */
    private static View drawerItem(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.left_drawer)).getChildAt(position);
    }

    private static void assertPointsPageIntent(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The extra defaults to 0 when it is absent, so a value of 1 proves it was set.
        assertEquals(1, intent.getIntExtra("key_extra_action", 0));
    }

    /**
     * Counts log lines under the "Analytics" tag whose message equals `event` exactly.
     */
    private static int logged(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            count += item.msg.equals(event) ? 1 : 0;
        }
        return count;
    }

    private static boolean dialogShowing() {
        // The latest dialog is null before any dialog has opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static ViewFlipper flipper(Activity activity) {
        return activity.findViewById(R.id.main_view_flipper);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
