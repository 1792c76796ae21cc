package com.calbenia;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command: the stand-in server on 127.0.0.1, MainActivity under Robolectric, target/screen.png. */
public class StartApp {

    /**
     * Runs MainActivityStartTest; the exit code is 0 on success and 1 on failure, so scripts can
     * check it.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(MainActivityStartTest.class);
        System.out.println(result.wasSuccessful() ? "Main screen written to target/screen.png"
                : "Start failed: " + result.getFailures());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
