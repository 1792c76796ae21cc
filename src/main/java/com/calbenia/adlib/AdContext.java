/*
 * Holds the ad mediation config, from which getMediationConfig picks a placement's unit list by
 * prefix. loadConfig remembers a context for preferences and primes the cache from stored JSON. It
 * then fetches a fresh config on a background runner, and a successful fetch replaces both the
 * cached object and the stored JSON. A separate static context, set only through setContext, is
 * handed out to ad pools through getContext.
 */
package com.calbenia.adlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calbenia.adlib.api.CloudConfigApi;
import com.calbenia.adlib.bean.AdCloud;
import com.calbenia.adlib.bean.AdCloudData;
import com.calbenia.adlib.bean.AdMediationCloudMeta;
import com.calbenia.common.log.AppLogger;
import com.calbenia.http.ApiFactory;
import com.calbenia.http.model.JsonGlobalResult;
import com.google.gson.Gson;
import com.sydeto.utils.BackgroundRunner;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class AdContext {

    private static final String TAG = "AdContext";
    private static final String PREFS_NAME = "ad_cloud_config";
    private static final String KEY_CONFIG = "config";

    /**
     * Served by getContext to code that builds ad SDK objects, and written only by setContext,
     * independently of prefsContext.
     */
    private static Context context;
    /**
     * Used only for SharedPreferences; it prefers the application context, so a passed activity is
     * not kept.
     */
    private static Context prefsContext;
    private static AdContext instance;

    private final Gson gson = new Gson();
    /**
     * volatile because fetchConfig writes it on a background thread while getMediationConfig may
     * read it on another. It is null until stored JSON is read or a fetch succeeds.
     */
    private volatile AdCloudData config;

    public static void setContext(Context context) {
        AdContext.context = context;
        rememberPrefsContext(context);
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized AdContext getInstance() {
        if (instance == null) {
            instance = new AdContext();
        }
        return instance;
    }

    private static void rememberPrefsContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            prefsContext = app != null ? app : context;
        }
    }

    /**
     * Maps the five known prefixes to their lists, so "video_" gives data.video. An unknown or
     * null prefix, a missing config or a missing list all give an empty list, never null.
     */
    public List<AdMediationCloudMeta> getMediationConfig(String prefix) {
        AdCloudData data = getConfig();
        List<AdMediationCloudMeta> metas = null;
        if (data != null && prefix != null) {
            switch (prefix) {
                case "main_":
                    metas = data.main;
                    break;
                case "point_":
                    metas = data.point;
                    break;
                case "connect_":
                    metas = data.connect;
                    break;
                case "splash_":
                    metas = data.splash;
                    break;
                case "video_":
                    metas = data.video;
                    break;
                default:
                    break;
            }
        }
        return metas != null ? metas : Collections.<AdMediationCloudMeta>emptyList();
    }

    /**
     * Reading the cache first makes any stored config usable at once, before the network reply
     * arrives. The package name is read on the caller's thread and sent as the config key.
     */
    public void loadConfig(Context context) {
        rememberPrefsContext(context);
        getConfig();

        final String packageName = context.getPackageName();
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                fetchConfig(packageName);
            }
        });
    }

    private void fetchConfig(String packageName) {
        try {
            Response<JsonGlobalResult<AdCloud>> response = ApiFactory.create(CloudConfigApi.class)
                    .fetchConfig(packageName).execute();
            JsonGlobalResult<AdCloud> result = response.body();
            // Only code 0 with nested data is saved; any other reply leaves the previous config in
            // place.
            if (result != null && result.code == 0 && result.data != null && result.data.data != null) {
                saveConfig(result.data.data);
                AppLogger.tag(TAG).log("ad config updated");
            } else {
                // This is the HTTP status, which can be 200 even when the body's own code is
                // nonzero.
                AppLogger.tag(TAG).log("ad config not updated, http %d", response.code());
            }
        } catch (Throwable e) {
            AppLogger.tag(TAG).log("ad config fetch failed: %s", e);
        }
    }

    /**
     * While config is null, each call re-reads preferences, so a missing or unreadable value is
     * retried until one parses. It returns null if nothing is stored yet or no prefs context is
     * set.
     */
    private AdCloudData getConfig() {
        if (config == null) {
            SharedPreferences prefs = getPrefs();
            String json = prefs == null ? null : prefs.getString(KEY_CONFIG, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    config = gson.fromJson(json, AdCloudData.class);
                } catch (Throwable e) {
                    AppLogger.tag(TAG).log("stored ad config unreadable: %s", e);
                }
            }
        }
        return config;
    }

    private void saveConfig(AdCloudData data) {
        // Memory is updated first, so readers get the new config even when no prefs context exists
        // to persist it.
        config = data;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // commit writes synchronously, and this runs on the background runner thread.
            prefs.edit().putString(KEY_CONFIG, gson.toJson(data)).commit();
        }
    }

    private SharedPreferences getPrefs() {
        Context ctx = prefsContext;
        return ctx == null ? null : ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
