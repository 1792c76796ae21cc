/*
 * Keeps a per-day count of rewarded videos left and the time of the last pick in the "point_prefs"
 * store, and shows that count on a button. The count belongs to the day stamped beside it, so a
 * new day starts again from five.
 */
package com.calbenia.vpn.prefs;

import android.widget.TextView;

import com.calbenia.R;
import com.calbenia.ShadowSocksApplication;
import com.sydeto.prefs.SharedPrefsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PointPrefs {

    private static final int VIDEOS_PER_DAY = 5;

    private static SharedPrefsStore store() {
        return new SharedPrefsStore("point_prefs", ShadowSocksApplication.getInstance());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    public static int getRemainingVideos() {
        SharedPrefsStore store = store();
        // A missing or stale day stamp yields the full daily allowance; the stored count is
        // trusted only for today.
        if (!today().equals(store.getString("video_day", null))) {
            return VIDEOS_PER_DAY;
        }
        return store.getInt("remaining_videos", VIDEOS_PER_DAY);
    }

    public static void setRemainingVideos(int videos) {
        SharedPrefsStore store = store();
        // Stamping today with every write marks the count as today's.
        store.putString("video_day", today());
        store.putInt("remaining_videos", videos);
    }

    public static long getLastPickTime() {
        return store().getLong("last_pick_time", 0);
    }

    public static void saveLastPickTime() {
        store().putLong("last_pick_time", System.currentTimeMillis());
    }

    public static void updateWatchVideoButton(TextView button, boolean disabled) {
        int videos = getRemainingVideos();
        button.setText(button.getResources().getString(R.string.watch_video_left, videos));
        // Disabled when the caller asks, or when no videos remain (count 0).
        button.setEnabled(!disabled && videos > 0);
    }
}
