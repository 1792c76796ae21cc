/*
 * Keeps the VPN connection state in static fields and reports each change to the registered
 * callbacks. connect records the Vpn, moves through CONNECTING to CONNECTED at once, and schedules
 * expireCheck on the main-thread handler for the moment the quota runs out. disconnect cancels
 * that check and moves through STOPPING to STOPPED. If the check finds no time left, it
 * disconnects and opens DisconnectRemindActivity. bind supplies the context used for that screen
 * when the application instance is null.
 */
package com.sydeto.service.connection;

import android.content.Context;
import android.content.Intent;

import com.calbenia.DisconnectRemindActivity;
import com.calbenia.ShadowSocksApplication;
import com.calbenia.common.log.AppLogger;
import com.calbenia.util.MainThreadRunner;
import com.calbenia.vpn.data.UserQuota;
import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.model.Vpn;
import com.sydeto.util.vpn.ServerFinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnManager {
    private static final String TAG = "VpnManager";
    public static final int STATE_STOPPING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;

    /**
     * A copy-on-write list lets setState iterate while a callback adds or removes callbacks,
     * without a ConcurrentModificationException.
     */
    private static final List<IShadowSocksServiceCallback> callbacks = new CopyOnWriteArrayList<IShadowSocksServiceCallback>();
    private static volatile int state = STATE_STOPPED;
    private static volatile Vpn currentVpn;
    private static volatile Context appContext;

    /**
     * The check re-arms itself. If the expire time was moved forward after it was scheduled, it
     * finds time left, for example 30000 ms, and posts itself again for that delay instead of
     * disconnecting.
     */
    private static final Runnable expireCheck = new Runnable() {
        @Override
        public void run() {
            if (!isConnected()) {
                return;
            }
            long remaining = getRemainingTime();
            if (remaining > 0) {
                MainThreadRunner.getHandler().postDelayed(this, remaining);
            } else {
                disconnect();
                openDisconnectRemind();
            }
        }
    };

    public static void bind(Context context) {
        appContext = context;
    }

    public static void addCallback(IShadowSocksServiceCallback callback) {
        // Null and repeated callbacks are ignored, so each registered callback gets one
        // stateChanged call per change.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void registerServiceCallback(IShadowSocksServiceCallback callback) {
        addCallback(callback);
    }

    public static void removeCallback(IShadowSocksServiceCallback callback) {
        callbacks.remove(callback);
    }

    public static int getState() {
        return state;
    }

    public static boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public static Vpn getCurrentVpn() {
        return currentVpn;
    }

    public static long getRemainingTime() {
        // The remaining time is clamped at zero: an expire time 1000 ms in the past gives 0, not
        // -1000, so a postDelayed with it runs at once.
        return Math.max(0, UserQuota.getExpireTime() - System.currentTimeMillis());
    }

    public static void connect(Vpn vpn) {
        currentVpn = vpn;
        setState(STATE_CONNECTING);
        setState(STATE_CONNECTED);
        // The pending check is removed first, so two connects in a row leave only one check
        // queued.
        MainThreadRunner.getHandler().removeCallbacks(expireCheck);
        MainThreadRunner.getHandler().postDelayed(expireCheck, getRemainingTime());
    }

    public static void disconnect() {
        // A second disconnect sends no callbacks and changes nothing.
        if (state == STATE_STOPPED) {
            return;
        }
        // The check is cancelled before the state changes, so it cannot fire for a connection that
        // is already being stopped.
        MainThreadRunner.getHandler().removeCallbacks(expireCheck);
        setState(STATE_STOPPING);
        currentVpn = null;
        setState(STATE_STOPPED);
    }

    public static void reconnect() {
        disconnect();
        // Reconnecting is a disconnect followed by a fresh server search through ServerFinder.
        ServerFinder.findServer(false, null);
    }

    private static void setState(int newState) {
        state = newState;
        for (IShadowSocksServiceCallback callback : callbacks) {
            try {
                // A failing callback is logged and skipped, so the callbacks after it in the list
                // are still notified.
                callback.stateChanged(newState, null);
            } catch (Exception e) {
                AppLogger.tag(TAG).log("callback failed on state %d: %s", newState, e);
            }
        }
    }

    private static void openDisconnectRemind() {
        Context context = ShadowSocksApplication.getInstance();
        if (context == null) {
            // The application instance is preferred; the context given to bind is used only when
            // that instance is null, and with neither there is no reminder.
            context = appContext;
        }
        if (context != null) {
            Intent intent = new Intent(context, DisconnectRemindActivity.class);
            // NEW_TASK is needed because the context here may be an application context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
