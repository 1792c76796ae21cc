package com.sydeto.prefs;

public interface KeyValueStore {
    public abstract boolean getBoolean(String key, boolean def);
    public abstract String getStoreName();
    public abstract float getFloat(String key, float def);
    public abstract int getInt(String key, int def);
    public abstract long getLong(String key, long def);
    public abstract String getString(String key, String def);
    public abstract void putBoolean(String key, boolean b);
    public abstract void putFloat(String key, float f);
    public abstract void putInt(String key, int i);
    public abstract void putLong(String key, long l);
    public abstract void putString(String key, String value);
}
