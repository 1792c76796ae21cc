/*
 * Robolectric tests of each ad place (connect, main, point and video) against a local
 * VpnServiceServer that lives for the whole class. The screen is driven through clicks, and the
 * main looper is run until a condition holds. Results are read from the order of "request" lines
 * logged under AdEventLogger. After each test the activity is torn down and TestEnv is reset.
 */
package com.calbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.bean.AdCloudMeta;
import com.calbenia.adlib.loader.PointAdLoader;
import com.calbenia.http.ApiFactory;
import com.calbenia.vpn.data.UserQuota;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.VpnServiceServer;

/** Each place an ad is shown, driven from its screen against a config where some first networks do not fill. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacesTest {

    private static VpnServiceServer server;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // Each place gets one waterfall with delaytime 1 and loadtype 1. For connect and point,
        // the first network has an empty name and the second a real one. Main's first network is
        // named, and video has a single named network.
        server = serve("{'connect':[" + fall(1, 1, ad(100004, "connect_first_mopub_i", "", 2),
                ad(100003, "connect_second_applovin_i", "al-connect", 1))
                + "],'main':[" + fall(1, 1, ad(200004, "main_first_mopub_i", "mp-main", 2),
                ad(200003, "main_second_applovin_i", "al-main", 1))
                + "],'point':[" + fall(1, 1, ad(400004, "point_first_mopub_i", "", 2),
                ad(400003, "point_second_applovin_i", "al-point", 1))
                + "],'video':[" + fall(1, 1, ad(500002, "video_mobvista_v", "al-video", 1)) + "]}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void reset() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestEnv.reset();
    }

    /** A stand-in server whose "config" is the given JSON (single quotes allowed). */
    public static VpnServiceServer serve(String config) throws Exception {
        // Reads the stub data file and replaces its "config" member with the given JSON. Every
        // single quote becomes a double quote, so config strings cannot hold apostrophes.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("config", new JsonParser().parse(config.replace('\'', '"')));
        VpnServiceServer server = new VpnServiceServer(data.toString());
        server.start(0);
        // The server's base URL is published under ApiFactory's server property before any
        // activity is built.
        System.setProperty(ApiFactory.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    public static String fall(int concurrency, int strategy, String... ads) {
        // For example, fall(1, 1, a, b) gives {'list':[a,b],'delaytime':1,'loadtype':1};
        // concurrency lands in delaytime and strategy in loadtype.
        return "{'list':[" + String.join(",", ads) + "],'delaytime':" + concurrency + ",'loadtype':" + strategy + "}";
    }

    /** An empty name is an ad unit the stand-in SDKs do not fill. */
    public static String ad(int id, String unit, String name, int weight) {
        // For example, ad(100003, "u", "al-connect", 1) gives
        // {'id':100003,'unit':'u','name':'al-connect','weight':1}.
        return "{'id':" + id + ",'unit':'" + unit + "','name':'" + name + "','weight':" + weight + "}";
    }

    /** The networks requested so far whose name starts with the prefix, in order (AdEventLogger's log). */
    public static List<String> requests(String prefix) {
        // Each message is split on spaces. It counts when its first word is "request" and its
        // second starts with the prefix, and the second word is returned. An empty prefix matches
        // every request.
        return ShadowLog.getLogsForTag("AdEventLogger").stream().map(item -> item.msg.split(" "))
                .filter(m -> m[0].equals("request") && m[1].startsWith(prefix)).map(m -> m[1]).collect(toList());
    }

    public static void awaitConfig() throws Exception {
        // The connect place's waterfall being present is taken as the sign that the served config
        // has loaded.
        TestEnv.idleUntil(() -> !AdContext.getInstance().getMediationConfig("connect_").isEmpty());
    }

    /**
     * Each poll moves the main looper 100 ms forward, so delayed posts and timers come due between
     * checks.
     */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        TestEnv.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Waits for the config before building MainActivity, then runs whatever setup queued on the
     * main looper.
     */
    private MainActivity start() throws Exception {
        awaitConfig();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void connect(MainActivity activity) throws Exception {
        // Credit is set before the tap. The wait then polls until the main action button reads
        // Connected.
        UserQuota.setCredit(100);
        activity.findViewById(R.id.main_action).performClick();
        runUntil(() -> "Connected".contentEquals(((TextView) activity.findViewById(R.id.main_action)).getText()));
        // Robolectric's ViewAnimator switches without animating: run the out animation a device would run
        ViewFlipper flipper = activity.findViewById(R.id.main_view_flipper);
        flipper.getChildAt(0).startAnimation(flipper.getOutAnimation());
    }

    @Test
    public void startStoresTheConfigAndLoadsTheFirstNetworkOfEachLoader() throws Exception {
        MainActivity activity = start();
        // The second entry of the first connect waterfall must carry the unit and name exactly as
        // served.
        AdCloudMeta second = AdContext.getInstance().getMediationConfig("connect_").get(0).getAdList().get(1);
        assertEquals("connect_second_applovin_i al-connect", second.getUnit() + " " + second.getName());
        // The config is persisted under "config" in the "ad_cloud_config" preferences.
        assertTrue(activity.getSharedPreferences("ad_cloud_config", 0).getString("config", "").contains("al-video"));
        // Starting makes one request per place, each to its first listed network, in the order
        // connect, main, point, video.
        assertEquals(asList("connect_first_mopub_i", "main_first_mopub_i", "point_first_mopub_i",
                "video_mobvista_v"), requests(""));
    }

    @Test
    public void connectShowsTheLoadingDialogThenTheConnectAd() throws Exception {
        MainActivity activity = start();
        connect(activity);
        runUntil(() -> Collections.frequency(requests(""), "connect_second_applovin_i") == 2);
        // The latest dialog is the loading dialog. By the time the refill request is seen, it has
        // been dismissed.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading…", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        // the first network failed at start and again, the second filled; its ad was shown and refilled
        assertEquals(asList("connect_first_mopub_i", "connect_first_mopub_i", "connect_second_applovin_i",
                "connect_first_mopub_i", "connect_second_applovin_i"), requests("connect"));
    }

    @Test
    public void giftShowsTheMainAdOnlyWhileOneIsReady() throws Exception {
        MainActivity activity = start();
        // The third child of the counter's layout is taken as the gift view.
        View gift = ((ViewGroup) activity.findViewById(R.id.lt_main_rl)).getChildAt(2);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        // The gift hides on tap and shows again once the looper has run, because main's first
        // network fills again.
        assertEquals(View.GONE, gift.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, gift.getVisibility());
        // Two main requests: one at start and one refill after the ad was shown.
        assertEquals(asList("main_first_mopub_i", "main_first_mopub_i"), requests("main"));
    }

    @Test
    public void aConfigStoredAfterTheScreenIsBuiltServesTheNextVideoTap() throws Exception {
        // a first install: the main screen is built before any config is stored
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("ad_cloud_config", 0);
        TestEnv.idleUntil(() -> stored.contains("config"));
        // Clearing the stored config and nulling the AdContext singleton by reflection makes the
        // next getInstance build a fresh one, as on a first install.
        stored.edit().clear().commit();
        ReflectionHelpers.setStaticField(AdContext.class, "instance", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The config is loaded only after the screen exists, so the video button is served by a
        // config that arrived late.
        AdContext.getInstance().loadConfig(activity);
        awaitConfig();
        TextView watch = activity.findViewById(R.id.watch_video);
        watch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two taps with a looper idle between them; the label dropping from 5 to 4 left shows one
        // reward was counted.
        watch.performClick();
        runUntil(() -> UserQuota.getCredit() > 0);
        assertEquals("Watch video (4 left)", watch.getText().toString());
        // One video request at start and one refill after the shown video.
        assertEquals(asList("video_mobvista_v", "video_mobvista_v"), requests("video"));
    }

    @Test
    public void connectingLoadsThePointAdTheStartMissedAndThePickerShowsIt() throws Exception {
        MainActivity activity = start();
        connect(activity);
        // Connecting retries the point place: the unfilled first network again, then the second,
        // which fills. Main is not requested again.
        assertEquals(asList("point_first_mopub_i", "point_first_mopub_i", "point_second_applovin_i"),
                requests("point"));
        assertEquals(asList("main_first_mopub_i"), requests("main"));
        assertTrue(PointAdLoader.getInstance().isReady());

        activity.findViewById(R.id.add_point).performClick();
        // the ad is taken once the credits have flown to the counter, then refilled
        runUntil(() -> Collections.frequency(requests(""), "point_second_applovin_i") == 2);
        assertEquals(UserQuota.getCredit() + "", ((TextView) activity.findViewById(R.id.point_text)).getText().toString());
    }
}
