package com.calbenia;

import android.os.Looper;

import com.calbenia.http.ApiFactory;

import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.Callable;

import server.VpnServiceServer;

/** Starts the stand-in server for a test class and waits on the main looper. */
public final class TestEnv {

    private TestEnv() {
    }

    public static VpnServiceServer startServer() throws Exception {
        VpnServiceServer server = VpnServiceServer.fromFile(new File("stubs/server/data.json"));
        server.start(0);
        System.setProperty(ApiFactory.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not reached");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
