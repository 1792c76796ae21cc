/*
 * Singleton KeyValueStore over one MultiProcessStore named "service_sp". Every method delegates to
 * that store unchanged, so the main-process or ConfigProvider routing applies to each call, and
 * getStore exposes the inner store.
 */
package com.sydeto.prefs;

import android.content.Context;

import java.util.List;

public class ServiceSharedStore implements KeyValueStore {
    /**
     * Created on the first getInstance call and reused afterwards; contexts passed in later calls
     * are ignored.
     */
    private static ServiceSharedStore instance = null;
    private MultiProcessStore store = null;

    private ServiceSharedStore(Context context) {
        this.store = new MultiProcessStore("service_sp",
                context);
    }

    public static ServiceSharedStore getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds the caller's
            // activity.
            instance = new ServiceSharedStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return this.store.getBoolean(key, def);
    }

    /**
     * The inner store is returned as the interface type, so removeKeys is reachable only through
     * this class or a cast.
     */
    public KeyValueStore getStore() {
        return this.store;
    }

    @Override
    public String getStoreName() {
        return this.store.getStoreName();
    }

    @Override
    public float getFloat(String key, float def) {
        return this.store.getFloat(key, def);
    }

    @Override
    public int getInt(String key, int def) {
        return this.store.getInt(key, def);
    }

    @Override
    public long getLong(String key, long def) {
        return this.store.getLong(key, def);
    }

    @Override
    public String getString(String key, String def) {
        return this.store.getString(key, def);
    }

    /**
     * Delegates batch removal, which exists on the concrete inner store but not on KeyValueStore.
     */
    public void removeKeys(List<String> keys) {
        this.store.removeKeys(keys);
    }

    @Override
    public void putBoolean(String key, boolean val) {
        this.store.putBoolean(key, val);
    }

    @Override
    public void putFloat(String key, float val) {
        this.store.putFloat(key, val);
    }

    @Override
    public void putInt(String key, int val) {
        this.store.putInt(key, val);
    }

    @Override
    public void putLong(String key, long val) {
        this.store.putLong(key, val);
    }

    @Override
    public void putString(String key, String val) {
        this.store.putString(key, val);
    }
}
