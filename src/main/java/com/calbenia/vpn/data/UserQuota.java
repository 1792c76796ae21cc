/*
 * Static getters and setters for credit, expire time and active time in a preference store named
 * "user_quota", opened on each call with the application instance. Unset values read as 0.
 */
package com.calbenia.vpn.data;

import com.calbenia.ShadowSocksApplication;
import com.sydeto.prefs.SharedPrefsStore;

public class UserQuota {

    /**
     * Requires ShadowSocksApplication.onCreate to have run, since getInstance returns null before
     * then.
     */
    private static SharedPrefsStore store() {
        return new SharedPrefsStore("user_quota", ShadowSocksApplication.getInstance());
    }

    public static int getCredit() {
        return store().getInt("credit", 0);
    }

    public static void setCredit(int credit) {
        store().putInt("credit", credit);
    }

    public static long getExpireTime() {
        return store().getLong("expire_time", 0);
    }

    public static void setExpireTime(long expireTime) {
        store().putLong("expire_time", expireTime);
    }

    public static long getActiveTime() {
        return store().getLong("active_time", 0);
    }

    public static void setActiveTime(long activeTime) {
        store().putLong("active_time", activeTime);
    }
}
