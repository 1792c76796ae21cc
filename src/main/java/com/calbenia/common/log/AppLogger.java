/*
 * A thin wrapper over Log.d with a fixed tag; each call to tag builds a new instance.
 */
package com.calbenia.common.log;

import android.util.Log;

public class AppLogger {

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger tag(String tag) {
        return new AppLogger(tag);
    }

    public void log(String format, Object... args) {
        // With no args the format is logged as-is, so a literal % in the message cannot make
        // String.format throw.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
