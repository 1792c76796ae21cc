/*
 * Runs the ad library's loaders, waterfalls and config handling against a local config server that
 * is started once for the whole class. Before each test, AdContext is bound to the Robolectric
 * application and the test waits for the config to arrive; after each test, TestEnv.reset runs.
 * Events collects listener callbacks as strings, so each test can compare them in order with a
 * plain list. The main looper is paused, and idle advances virtual time, which runs posted
 * callbacks and timeouts. requests("") gives the ad units asked so far, in order.
 */
package com.calbenia.adlib;

import static com.calbenia.AdPlacesTest.ad;
import static com.calbenia.AdPlacesTest.fall;
import static com.calbenia.AdPlacesTest.requests;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbenia.AdPlacesTest;
import com.calbenia.TestEnv;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.api.interceptor.CloudConfigInterceptor;
import com.calbenia.adlib.loader.AdLoader;
import com.calbenia.adlib.loader.ConnectAdLoader;
import com.calbenia.adlib.loader.MainAdLoader;
import com.calbenia.adlib.loader.PointAdLoader;
import com.calbenia.adlib.pool.AdPool;
import com.calbenia.adlib.pool.primary.PrimaryConnectAdPool;
import com.calbenia.adlib.waterfall.AdWaterfall;
import com.calbenia.http.ApiFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import server.VpnServiceServer;

/** The ad library's rules, through the loaders with the config AdContext stored from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private static VpnServiceServer server;
    private final Events events = new Events();

    @BeforeClass
    public static void startServer() throws Exception {
        // The expected orders in the tests come from these lists. For example, the connect units
        // c_a, c_c and c_b carry 3, 5 and 8 as the last argument of ad, and they are shown as c_b,
        // c_c, c_a.
        server = AdPlacesTest.serve("{'connect':[" + fall(1, 2, ad(100003, "c_a", "al-a", 3))
                + "," + fall(1, 2, ad(100003, "c_c", "al-c", 5), ad(100004, "c_b", "mp-b", 8))
                + "],'main':[" + fall(1, 1, ad(200004, "m1", "", 1), ad(200003, "m2", "", 2))
                + "," + fall(1, 2, ad(200004, "m3", "", 1), ad(200003, "m4", "", 2))
                + "],'point':[" + fall(1, 1, ad(400004, "p1", "", 1), ad(400003, "p2", "al-p2", 2), ad(400004, "p3", "mp-p3", 3))
                + "," + fall(2, 1, ad(400004, "q1", "mp-q1", 4), ad(400003, "q2", "al-q2", 5), ad(400004, "q3", "mp-q3", 6))
                + "]}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void awaitConfig() throws Exception {
        AdContext.setContext(RuntimeEnvironment.getApplication());
        AdPlacesTest.awaitConfig();
    }

    @After
    public void reset() {
        TestEnv.reset();
    }

    /**
     * Advances the paused main looper by ms of virtual time and runs every task that falls due in
     * that span. idle(0) runs only the tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the loader and the shown ads report, in order (a shown ad as its network name). */
    private static class Events extends ArrayList<String>
            implements AdLoader.Listener, AdAdapter.InterstitialListener, AdAdapter.LoadListener {
        /**
         * onClicked, onClosed and onRequested record nothing, so only these callbacks and
         * displayed network names show up in the compared lists.
         */
        public void onSuccess() { add("success"); }
        public void onStart() { add("start"); }
        public void onFailure() { add("failure"); }
        public void onDisplayed(String network, String unitId) { add(network); }
        public void onClicked(String network, String unitId) { }
        public void onClosed() { }
        public void onLoaded() { add("loaded"); }
        public void onRequested() { }
        public void onFailed() { add("failed"); }
    }

    @Test
    public void configIsDecodedAndABadOneLeavesTheConfigKept() throws Exception {
        // "%%%" is not a valid encoded config, so decoding has to give back the body unchanged
        // instead of failing.
        String body = "{\"code\":0,\"data\":{\"packageConfig\":\"%%%\"}}";
        assertEquals(body, CloudConfigInterceptor.decodePackageConfig(body));
        // This checks that the served config was decoded: the third ad of the second point
        // waterfall is q3.
        assertEquals("q3", AdContext.getInstance().getMediationConfig("point_").get(1).getAdList().get(2).getUnit());

        VpnServiceServer bad = AdPlacesTest.serve("'not a config'");
        try {
            AdContext.getInstance().loadConfig(RuntimeEnvironment.getApplication());
            // The test waits for the failure to be logged rather than for a fixed time.
            TestEnv.idleUntil(() -> ShadowLog.getLogsForTag("AdContext").toString().contains("fetch failed"));
            assertEquals(2, AdContext.getInstance().getMediationConfig("connect_").size());
            // With the singleton cleared, a fresh AdContext still finds both connect waterfalls,
            // so the kept config outlives the in-memory instance.
            ReflectionHelpers.setStaticField(AdContext.class, "instance", null);
            assertEquals(2, AdContext.getInstance().getMediationConfig("connect_").size());
        } finally {
            // This runs even when an assertion fails, so that later tests reach the class server
            // again.
            bad.stop();
            System.setProperty(ApiFactory.SERVER_PROPERTY, server.baseUrl());
        }
    }

    @Test
    public void theReadyAdOfHighestWeightIsShownFirstAcrossWaterfalls() {
        ConnectAdLoader loader = ConnectAdLoader.getInstance();
        loader.loadAll();
        // Idling runs the posted load callbacks, so every connect pool can hold an ad before the
        // first show.
        idle(0);
        loader.showAd(events);
        loader.showAd(events);
        loader.showAd(events);
        // Display callbacks are posted, so the looper has to run before the order can be checked.
        idle(0);
        assertEquals(asList("c_b", "c_c", "c_a"), events);
    }

    @Test
    public void failureIsReportedOnceAfterEveryWaterfallFailed() {
        MainAdLoader loader = MainAdLoader.getInstance();
        loader.addListener(events);
        loader.loadAll();
        idle(0);
        assertEquals(asList("m1", "m3", "m4", "m2"), requests(""));
        // 20 seconds is more than the 10-second pool timeout, so every pending request has ended
        // by now. There is one start and one failure for both waterfalls together, not one per
        // waterfall.
        idle(20_000);
        assertEquals(asList("start", "failure"), events);

        events.clear();
        // Loading a single unit again reports the same single start and failure pair.
        loader.loadAd("m4");
        idle(20_000);
        assertEquals(asList("start", "failure"), events);
    }

    @Test
    public void schedulerRequestsInOrderWithTheConcurrencyGivenAndStopsAtTheFirstLoad() {
        PointAdLoader loader = PointAdLoader.getInstance();
        loader.addListener(events);
        loader.loadAll();
        // These requests go out before any idling. The first point waterfall was given 1 as the
        // first argument of fall and the second was given 2, so p1 goes out alone while q1 and q2
        // go out together.
        assertEquals(asList("p1", "q1", "q2"), requests(""));
        idle(20_000);
        // p3 and q3 are never asked, because each waterfall stops at its first load. That gives
        // one success per waterfall.
        assertEquals(asList("p1", "q1", "q2", "p2"), requests(""));
        assertEquals(asList("start", "success", "success"), events);

        // p2 is shown; the refill asks, in each waterfall's configured order, the pools holding no ad
        ShadowLog.reset();
        loader.showAd(events);
        assertEquals(asList("p1", "q3"), requests(""));
        idle(0);
        assertEquals(asList("p1", "q3", "p2"), requests(""));
        assertTrue(events.toString(), events.contains("p2"));
    }

    @Test
    public void aPoolWithoutAnswerFailsAfterTenSecondsAndTheNextIsAsked() {
        // This pool goes through loadAd, so it shows up in requests, but it never calls the
        // listener back.
        AdPool<AdAdapter> silent = new AdPool<AdAdapter>() {
            public void requestAd(AdAdapter.LoadListener listener) { loadAd(listener); }
            public String getNetworkName() { return "silent"; }
            public String getAdUnitId() { return "silent-unit"; }
        };
        PrimaryConnectAdPool next = new PrimaryConnectAdPool();
        next.setNetworkName("next");
        next.setAdUnitId("mp-next");
        new AdWaterfall(new ArrayList<>(asList(silent, next)), 1, 1).load(events);
        // At 9,999 ms only the silent pool has been asked. One more millisecond reaches the
        // 10-second timeout, and the waterfall moves on to next, which loads.
        idle(9_999);
        assertEquals(asList("silent"), requests(""));
        idle(1);
        assertEquals(asList("silent", "next"), requests(""));
        assertEquals(asList("loaded"), events);
    }
}
