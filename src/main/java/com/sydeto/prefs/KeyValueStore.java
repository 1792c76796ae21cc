/*
 * Contract for a named key-value store with typed getters that take a fallback value and typed
 * putters; SharedPrefsStore, MultiProcessStore and ServiceSharedStore implement it.
 */
package com.sydeto.prefs;

public interface KeyValueStore {
    boolean getBoolean(String key, boolean def);
    String getStoreName();
    float getFloat(String key, float def);
    int getInt(String key, int def);
    long getLong(String key, long def);
    String getString(String key, String def);
    void putBoolean(String key, boolean b);
    void putFloat(String key, float f);
    void putInt(String key, int i);
    void putLong(String key, long l);
    void putString(String key, String value);
}
