/*
 * Robolectric tests of the credit features: the picker and its ninety-second wait, the red dot on
 * the points tab, the daily video limit, and credits counting down while connected. Before each
 * test the choreographer is paused and the clock set to a fixed instant. Each test starts
 * MainActivity once the video config is stored and both ad loaders are ready. Time is then
 * advanced in 16 ms steps through idle.
 */
package com.calbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.loader.PointAdLoader;
import com.calbenia.adlib.loader.VideoAdLoader;
import com.calbenia.vpn.data.UserQuota;
import com.calbenia.vpn.prefs.PointPrefs;
import com.calbenia.vpn.widget.AddPointView;
import com.calbenia.vpn.widget.AutoPickerView;
import com.sydeto.model.Vpn;
import com.sydeto.service.connection.VpnManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.VpnServiceServer;

/** The points jobs. The points code reads System.currentTimeMillis(): instrumented, it follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.calbenia.vpn.", "com.sydeto."})
public class PointJobsTest {

    private static VpnServiceServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setClock() {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so animations take their time
        SystemClock.setCurrentTimeMillis(1717243200000L); // 2024-06-01 12:00 UTC
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestEnv.reset();
    }

    private void start(Intent intent) throws Exception {
        // Waits for the video config before building the screen, then until both the video and
        // point loaders report ready.
        TestEnv.idleUntil(() -> !AdContext.getInstance().getMediationConfig("video_").isEmpty());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        TestEnv.idleUntil(() -> VideoAdLoader.getInstance().isReady() && PointAdLoader.getInstance().isReady());
        idle(100); // the first frames: the window is laid out and attached
    }

    private void startOnPointsPage() throws Exception {
        start(null);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
    }

    private static void idle(long ms) {
        // For example, idle(100) runs steps of 16, 16, 16, 16, 16, 16 and then 4 ms, seven steps
        // in all.
        for (long left = ms; left > 0; left -= 16) { // frame by frame, as the screen would run
            ShadowLooper.idleMainLooper(Math.min(16, left), TimeUnit.MILLISECONDS);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets Robolectric's clock run in 100 ms steps until the condition holds (a minute at most). */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            idle(100);
        }
        // The condition is checked once more so that running out of steps fails the test.
        assertTrue(condition.call());
    }

    private int redDot(int tab) {
        TabLayout tabs = activity.findViewById(R.id.tab);
        // Returns the visibility of the red_point view inside the custom view of the given tab;
        // tab 1 is the points page.
        return tabs.getTabAt(tab).getCustomView().findViewById(R.id.red_point).getVisibility();
    }

    /** Point interstitials asked for: one at start, one more each time the shown one is replaced. */
    private static long pointAdRequests() {
        // Counts the AdEventLogger lines that begin with "request point_".
        return ShadowLog.getLogsForTag("AdEventLogger").stream().filter(l -> l.msg.startsWith("request point_")).count();
    }

    @Test
    public void pickerStopsOnTheAmountAddsItAndTransfersItToTheCounter() throws Exception {
        startOnPointsPage();
        // Each listener keeps the last string its picker selected, and the three joined give the
        // credit, for example "0", "4", "5" giving 45.
        final String[] digits = new String[3];
        int[] pickers = {R.id.pickView1, R.id.pickView2, R.id.pickView3};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ((AutoPickerView) activity.findViewById(pickers[i])).setOnSelectListener(s -> digits[index] = s);
        }
        TextView button = activity.findViewById(R.id.add_point);
        button.performClick();
        assertFalse(button.isEnabled());
        idle(2990);
        // At 2990 ms no picker has stopped and no credit is given. 100 ms later the pick is done
        // and the 90-second wait shows as 01:30.
        assertNull(digits[0]);
        assertEquals(0, UserQuota.getCredit());

        idle(100);
        int credit = UserQuota.getCredit();
        assertTrue(credit >= 10 && credit <= 200);
        assertEquals(credit, Integer.parseInt(digits[0] + digits[1] + digits[2]));
        assertEquals("01:30", button.getText().toString());
        ViewGroup star = activity.findViewById(R.id.start_credit_trans_view);
        assertTrue(star.isShown());
        // The flying star's second child shows the amount while the counter still reads 0, and
        // only the start-up point request has been made so far.
        assertEquals(String.valueOf(credit), ((TextView) star.getChildAt(1)).getText().toString());
        assertEquals("0", text(R.id.point_text));
        assertEquals(1, pointAdRequests());

        runUntil(() -> !star.isShown());
        // Once the star is gone, the counter shows the credit, the points dot is hidden, and a
        // second point request (the refill) has been made.
        assertEquals(String.valueOf(credit), text(R.id.point_text));
        assertEquals(View.GONE, redDot(1));
        assertEquals(2, pointAdRequests());
        assertFalse(button.isEnabled());
    }

    @Test
    public void pickerWaitsNinetySecondsAndANewViewResumesTheWait() throws Exception {
        startOnPointsPage();
        TextView button = activity.findViewById(R.id.add_point);
        button.performClick();
        idle(3000);
        int credit = UserQuota.getCredit();
        // The wait starts when the credit is given, so 60 s later 30 s remain and the label reads
        // 00:30.
        idle(60000);
        assertEquals("00:30", button.getText().toString());

        // A view built later picks up the same stored pick time: 100 ms on, it shows 00:29 and is
        // disabled.
        AddPointView resumed = new AddPointView(activity);
        TextView resumedButton = resumed.findViewById(R.id.add_point);
        idle(100);
        assertFalse(resumedButton.isEnabled());
        assertEquals("00:29", resumedButton.getText().toString());
        resumedButton.performClick();
        // After another 28.9 s, 1 s of the 90 remains, so both buttons stay disabled and the tap
        // on the resumed view added nothing.
        idle(28900);
        assertFalse(button.isEnabled() || resumedButton.isEnabled());
        assertEquals(credit, UserQuota.getCredit());

        idle(1000);
        // One more second ends the wait. All three buttons, including one built afterwards, are
        // enabled and read "Pick credits".
        for (TextView view : new TextView[]{button, resumedButton,
                new AddPointView(activity).findViewById(R.id.add_point)}) {
            assertTrue(view.isEnabled());
            assertEquals("Pick credits", view.getText().toString());
        }
    }

    @Test
    public void redDotShowsWhileThePickerIsReady() throws Exception {
        start(null);
        assertEquals(View.VISIBLE, redDot(1));
        assertEquals(View.GONE, redDot(0));
        // Saving a pick time now hides the dot. It stays hidden at 89,900 ms and shows again at
        // 90,000 ms. updateRedPointView is called after each clock move to refresh it.
        PointPrefs.saveLastPickTime();
        activity.updateRedPointView();
        assertEquals(View.GONE, redDot(1));
        idle(89900);
        activity.updateRedPointView();
        assertEquals(View.GONE, redDot(1));
        idle(100);
        activity.updateRedPointView();
        assertEquals(View.VISIBLE, redDot(1));
    }

    @Test
    public void fullyWatchedVideoAddsCreditsAndCountsTheVideosLeft() throws Exception {
        startOnPointsPage();
        TextView watch = activity.findViewById(R.id.watch_video);
        assertEquals("Watch video (5 left)", watch.getText().toString());
        watch.performClick();
        runUntil(() -> !text(R.id.point_text).equals("0"));
        int credit = UserQuota.getCredit();
        assertTrue(credit >= 10 && credit <= 200);
        assertEquals(String.valueOf(credit), text(R.id.point_text));
        // Watching one video takes the daily count from 5 to 4 and makes no point ad request.
        assertEquals(4, PointPrefs.getRemainingVideos());
        assertEquals("Watch video (4 left)", watch.getText().toString());
        assertTrue(watch.isEnabled());
        assertEquals(1, pointAdRequests());
    }

    @Test
    public void videosStopAtFivePerDayAndANewDayGivesFiveAgain() throws Exception {
        // Starting with one video left, so a single watch reaches the daily limit.
        PointPrefs.setRemainingVideos(1);
        startOnPointsPage();
        TextView watch = activity.findViewById(R.id.watch_video);
        watch.performClick();
        runUntil(() -> PointPrefs.getRemainingVideos() == 0);
        idle(3000);
        int credit = UserQuota.getCredit();
        assertEquals("Watch video (0 left)", watch.getText().toString());
        assertFalse(watch.isEnabled());
        runUntil(() -> VideoAdLoader.getInstance().isReady());

        // performClick runs the listener even on a disabled view, so this checks the limit in the
        // click handler. It only shows the toast, adds no credit and leaves the loaded video
        // unused.
        watch.performClick();
        idle(3000);
        assertEquals("Offer 5 times per day, please try tomorrow.", ShadowToast.getTextOfLatestToast());
        assertEquals(credit, UserQuota.getCredit());
        assertTrue(VideoAdLoader.getInstance().isReady());

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + TimeUnit.DAYS.toMillis(1)); // the next day
        // The new day brings the count back to five before any tap.
        assertEquals(5, PointPrefs.getRemainingVideos());
        watch.performClick();
        runUntil(() -> UserQuota.getCredit() > credit);
        assertEquals(4, PointPrefs.getRemainingVideos());
        assertEquals("Watch video (4 left)", watch.getText().toString());
    }

    @Test
    public void tapOnTheCounterOpensThePointsPageAndStartsThePicker() throws Exception {
        start(null);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // Tapping the counter switches to page 1 and starts the picker at once, so the button is
        // already disabled. Three seconds later the credit is at least 10.
        activity.findViewById(R.id.lt_main_rl).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.findViewById(R.id.add_point).isEnabled());
        idle(3000);
        assertTrue(UserQuota.getCredit() >= 10);
    }

    @Test
    public void launchWithActionOneOpensThePointsPageAndStartsThePicker() throws Exception {
        // The extra key_extra_action set to 1 has the same effect as tapping the counter.
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_extra_action", 1));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertFalse(activity.findViewById(R.id.add_point).isEnabled());
    }

    @Test
    public void creditsBecomingTimeCountTheCounterDown() throws Exception {
        UserQuota.setCredit(120);
        start(null);
        assertEquals("120", text(R.id.point_text));
        Vpn vpn = new Vpn();
        vpn.ip = "127.0.0.1";
        vpn.region = "US";
        // Connects directly through VpnManager with a loopback Vpn. The counter is expected to
        // drop below 120 and then reach 0, with UserQuota's credit at 0.
        VpnManager.connect(vpn);
        runUntil(() -> !text(R.id.point_text).equals("120"));
        int shown = Integer.parseInt(text(R.id.point_text));
        assertTrue(String.valueOf(shown), shown > 0 && shown < 120);
        runUntil(() -> text(R.id.point_text).equals("0"));
        assertEquals(0, UserQuota.getCredit());
    }
}
