/*
 * An analytics facade in which every method only writes a debug line through one shared logger
 * tagged "Analytics". Lifecycle hooks log the simple class name of the given activity or context.
 * Account, charge and event hooks log the ids, amount or event name they are given.
 */
package com.calbenia.plugin;

import android.app.Activity;
import android.content.Context;

import com.calbenia.common.log.AppLogger;

public class Analytics {

    /**
     * One logger instance reused by every method.
     */
    private static final AppLogger LOGGER = AppLogger.tag("Analytics");

    public static void init(Context context) {
        // Only the class's simple name is logged, not the context itself.
        LOGGER.log("init %s", context.getClass().getSimpleName());
    }

    public static void onCreate(Activity activity) {
        LOGGER.log("onCreate %s", activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        LOGGER.log("onResume %s", activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        LOGGER.log("onPause %s", activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        LOGGER.log("onStop %s", activity.getClass().getSimpleName());
    }

    public static void onDestroy(Activity activity) {
        LOGGER.log("onDestroy %s", activity.getClass().getSimpleName());
    }

    public static void setAccount(String id, String name) {
        LOGGER.log("setAccount %s %s", id, name);
    }

    public static void chargeRequest(String orderId, String goodsId, long amount) {
        // The amount is formatted with %d; its unit is not defined here.
        LOGGER.log("chargeRequest %s %s %d", orderId, goodsId, amount);
    }

    public static void onChargeSuccess(String orderId) {
        LOGGER.log("onChargeSuccess %s", orderId);
    }

    public static void logEvent(String event) {
        LOGGER.log("event %s", event);
    }
}
