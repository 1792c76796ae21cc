/*
 * Caches the server regions taken from a recommend JSON reply, and the user's chosen region, in
 * the "server_region" preferences. getSelectedRegion returns the chosen region, else the first
 * cached region, else null.
 */
package com.sydeto.util.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calbenia.ShadowSocksApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRegionIcon {
    private static final String PREFS_NAME = "server_region";
    private static final String KEY_REGIONS = "regions";
    private static final String KEY_SELECTED = "selected_region";

    public static void update(String rawRecommendJson) {
        try {
            // Expects an object holding a "data" array; anything else throws JSONException and
            // leaves the cached list as it was.
            JSONArray data = new JSONObject(rawRecommendJson).getJSONArray("data");
            JSONArray regions = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                String region = data.getJSONObject(i).optString("region");
                // Entries with a missing or empty region are skipped; duplicates are kept.
                if (!TextUtils.isEmpty(region)) {
                    regions.put(region);
                }
            }
            // Replaced wholesale as a JSON array string, e.g. entries with regions a and b store
            // ["a","b"].
            prefs().edit().putString(KEY_REGIONS, regions.toString()).apply();
        } catch (JSONException e) {
            // not a server list: keep the known regions
        }
    }

    public static String getSelectedRegion() {
        SharedPreferences prefs = prefs();
        String selected = prefs.getString(KEY_SELECTED, null);
        // An empty stored choice counts as none and falls through to the cached list.
        if (!TextUtils.isEmpty(selected)) {
            return selected;
        }
        try {
            JSONArray regions = new JSONArray(prefs.getString(KEY_REGIONS, "[]"));
            if (regions.length() > 0) {
                return regions.getString(0);
            }
        } catch (JSONException e) {
            // nothing usable stored
        }
        return null;
    }

    public static void setSelectedRegion(String region) {
        // Storing null or an empty string makes getSelectedRegion fall back to the first cached
        // region.
        prefs().edit().putString(KEY_SELECTED, region).apply();
    }

    private static SharedPreferences prefs() {
        return ShadowSocksApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
