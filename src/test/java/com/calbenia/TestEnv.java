package com.calbenia;

import android.os.Looper;

import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.loader.ConnectAdLoader;
import com.calbenia.adlib.loader.MainAdLoader;
import com.calbenia.adlib.loader.PointAdLoader;
import com.calbenia.adlib.loader.VideoAdLoader;
import com.calbenia.http.ApiFactory;
import com.sydeto.prefs.ServiceSharedStore;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.util.vpn.ServerFinder;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.VpnServiceServer;

/** Starts the stand-in server for a test class and waits on the main looper. */
public final class TestEnv {

    private TestEnv() {
    }

    /**
     * Serves stubs/server/data.json, a path resolved against the working directory.
     */
    public static VpnServiceServer startServer() throws Exception {
        VpnServiceServer server = VpnServiceServer.fromFile(new File("stubs/server/data.json"));
        // Port 0 lets the system choose a free port, so baseUrl() is only valid after start.
        server.start(0);
        // Points ApiFactory at this server; VpnJobsTest also puts a comma-separated list here and
        // always restores this single URL afterwards.
        System.setProperty(ApiFactory.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * Forgets the singletons a test leaves behind (Robolectric keeps static fields from one test to the next, and the
     * next Application is created before any @Before): every test class calls it in @After.
     */
    public static void reset() {
        for (Class<?> type : new Class<?>[]{ConnectAdLoader.class, MainAdLoader.class, PointAdLoader.class,
                VideoAdLoader.class, AdContext.class, ServiceSharedStore.class}) {
            // Each listed class keeps its singleton in a static "instance"; clearing it keeps the
            // next test from reusing this test's objects.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Drops EventBus's default bus together with the subscribers of destroyed activities.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Tests add state callbacks; left in place, an old one would keep writing into a finished
        // test's list.
        ReflectionHelpers.<List<?>>getStaticField(VpnManager.class, "callbacks").clear();
        // 2 is the state a disconnect reports last (see VpnJobsTest).
        ReflectionHelpers.setStaticField(VpnManager.class, "state", 2);
        ReflectionHelpers.setStaticField(VpnManager.class, "currentVpn", null);
        // An empty list rather than null, because waits call isEmpty() on it.
        ReflectionHelpers.setStaticField(ServerFinder.class, "vpnConfigs", Collections.emptyList());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds measured on nanoTime, which wall-clock changes do not affect.
        long end = System.nanoTime() + 10_000_000_000L;
        // An already true condition returns without idling the looper.
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not reached");
            }
            // Runs the posted main-thread work; the short sleep lets background threads, such as
            // HTTP calls to the server, progress.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
