/*
 * Static hooks for the ad request lifecycle. Each one writes a debug line with the network, the
 * unit id and, where given, the elapsed ms or error. It also sends an analytics event named by a
 * prefix plus the network, so network "x" loaded gives "ad_loaded_x".
 */
package com.calbenia.adlib.stats;

import com.calbenia.common.log.AppLogger;
import com.calbenia.plugin.Analytics;

public class AdEventLogger {

    private static final String TAG = "AdEventLogger";

    public static void logRequest(String network, String unitId) {
        AppLogger.tag(TAG).log("request %s (%s)", network, unitId);
        Analytics.logEvent("ad_request_" + network);
    }

    public static void logLoaded(String network, String unitId, long ms) {
        AppLogger.tag(TAG).log("loaded %s (%s) in %d ms", network, unitId, ms);
        Analytics.logEvent("ad_loaded_" + network);
    }

    public static void logFailed(String network, String unitId, String error, long ms) {
        AppLogger.tag(TAG).log("failed %s (%s) after %d ms: %s", network, unitId, ms, error);
        Analytics.logEvent("ad_failed_" + network);
    }
}
