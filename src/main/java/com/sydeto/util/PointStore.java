/*
 * Handles credit points in UserQuota: adds points, draws random rewards, and on connection turns
 * all credit into VPN time at one minute per point, posting a PointChangeEvent.
 */
package com.sydeto.util;

import com.calbenia.vpn.data.UserQuota;
import com.calbenia.vpn.event.PointChangeEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

public class PointStore {
    private static final int REMIND_CREDIT = 1000;
    private static final long MILLIS_PER_CREDIT = 60 * 1000L;
    private static final Random RANDOM = new Random();

    public static boolean shouldShowRemind() {
        return UserQuota.getCredit() < REMIND_CREDIT;
    }

    public static void onVpnConnected() {
        int from = UserQuota.getCredit();
        // Zero or negative credit changes nothing and posts no event.
        if (from <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long expireTime = UserQuota.getExpireTime();
        // An expiry already past restarts from now and resets the active time; otherwise credit
        // extends what remains, e.g. 30 credits with 10 minutes left gives 40 minutes.
        if (expireTime <= now) {
            UserQuota.setActiveTime(now);
            expireTime = now;
        }
        UserQuota.setExpireTime(expireTime + from * MILLIS_PER_CREDIT);
        UserQuota.setCredit(0);
        EventBus.getDefault().post(new PointChangeEvent(from, 0, true));
    }

    public static int randomPoints() {
        // Gives 10 to 200 inclusive.
        return 10 + RANDOM.nextInt(191);
    }

    public static void addPoints(int points) {
        UserQuota.setCredit(UserQuota.getCredit() + points);
    }

    public static long getPickerDelay() {
        return 3000;
    }
}
