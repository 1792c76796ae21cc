/*
 * Robolectric tests of the main screen at start-up, run with native graphics. One test checks the
 * tabs, the counter and the disconnected view, renders the window to target/screen.png, and
 * collects the visible texts. The other checks that a single animator runs only while the
 * disconnected view is attached to the window. The server is started once per class through
 * TestEnv, and TestEnv is reset after each test.
 */
package com.calbenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.VpnServiceServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStartTest {

    private static VpnServiceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void reset() {
        TestEnv.reset();
    }

    @Test
    public void mainScreenComesUpWithTabsCounterAndDisconnectedView() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The main action reading Connect is taken as the sign that start-up has finished.
        TestEnv.idleUntil(() -> "Connect".contentEquals(((TextView) activity.findViewById(R.id.main_action)).getText()));

        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        // After a TestEnv reset the counter starts at zero.
        assertEquals("0", ((TextView) activity.findViewById(R.id.point_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.main_disconnect_view).isShown());

        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at exactly 1080×1920 so that it matches the bitmap
        // it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // The assertion message is the whole text list, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains("VPN") && texts.contains("Points"));
        System.out.println("Texts shown: " + texts);
        controller.pause().stop().destroy();
    }

    @Test
    public void theWaveRunsOnlyWhileTheDisconnectedViewIsInTheWindow() throws Exception {
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves: the two-second wave keeps running
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View disconnected = controller.get().findViewById(R.id.main_disconnect_view);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After 100 ms of looper time exactly one ValueAnimator is running: the wave.
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount());
        ViewGroup parent = (ViewGroup) disconnected.getParent();
        parent.removeView(disconnected);
        // Detaching the view stops the wave; re-adding it at index 0 restores its place and starts
        // the wave again.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
        parent.addView(disconnected, 0);
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount());
        controller.pause().stop().destroy();
        // Destroying the activity leaves no animator running.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    /**
     * Walks the view tree depth-first in child order and skips any subtree that is not shown. It
     * collects the text of each TextView whose text is not empty.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
