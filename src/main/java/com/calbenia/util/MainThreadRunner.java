/*
 * Posts runnables to the main looper through one lazily created handler; getHandler is
 * synchronized, so concurrent first calls create only one.
 */
package com.calbenia.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
